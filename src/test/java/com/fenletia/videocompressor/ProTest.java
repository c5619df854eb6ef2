/*
 * Checks the paid state. By default Checkpro reports unpaid and bestTagSub1 is visible. After
 * becomePro the tag is gone, the header opens the multiple-mode gallery without the reward popup,
 * no ad views are attached to either screen, and a compression still finishes and is recorded.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import video.compressor.size.reducer.R;

public class ProTest extends AppFlow {

    @Test
    public void purchaseCheckAnswersUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(new Checkpro().checkifpro(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bestTagSub1).getVisibility());
    }

    @Test
    public void proSkipsTheAdsAndTheRewardGate() throws Exception {
        becomePro();
        cameraVideos(video("clip.mp4", "320x240"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(new Checkpro().checkifpro(main));
        assertEquals(View.GONE, main.findViewById(R.id.bestTagSub1).getVisibility());
        main.findViewById(R.id.headerLayout).performClick();
        // Null means no dialog was shown, so the reward popup was skipped.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(opened(main, GalleryActivity.class).getIntent().getBooleanExtra("IS_MULTIPLE_MODE", false));
        // switchFragment moves to the history page, and idling lets the switch settle before the
        // ads container is counted.
        main.switchFragment();
        shadowOf(Looper.getMainLooper()).idle();
        // Zero children in adsContainor means no ad view was attached.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.adsContainor)).getChildCount());

        SingleVideoCompressorActivity single = compressorFor("clip.mp4");
        assertEquals(0, ((ViewGroup) single.findViewById(R.id.adsContainor)).getChildCount());
        single.findViewById(R.id.convertBtn).performClick();
        idleUntil(single::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(single).getResultCode());
        assertEquals(1, history().length);
    }
}
