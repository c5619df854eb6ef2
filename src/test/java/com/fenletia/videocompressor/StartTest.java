/*
 * Checks start-up wiring: the application object is an AppContext, Album is configured with
 * MediaLoader, and the launcher intent opens MainActivity, whose tabs read Compress and
 * Compressed. With no compressed videos, switchFragment moves to page 1 and shows the
 * empty-history text.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenletia.util.AppContext;
import com.fenletia.util.MediaLoader;
import com.google.android.material.tabs.TabLayout;
import com.yanzhenjie.album.Album;

import org.junit.Test;
import org.robolectric.Robolectric;

import video.compressor.size.reducer.R;

public class StartTest extends AppFlow {

    @Test
    public void launcherHostsHomeAndBringsHistoryToFront() throws Exception {
        assertTrue(context instanceof AppContext);
        assertTrue(Album.getAlbumConfig().getAlbumLoader() instanceof MediaLoader);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        // The activity is built with the launch intent itself, as the system would start it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Compress", tabs.getTabAt(0).getText());
        assertEquals("Compressed", tabs.getTabAt(1).getText());
        assertTrue(main.findViewById(R.id.headerLayout).isShown());

        main.switchFragment();
        idleUntil(() -> main.findViewById(R.id.noCompressedVideoTV).getVisibility() == View.VISIBLE);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }
}
