/*
 * Covers the rewarded-ad gate in front of multiple mode: tapping the home header shows a countdown
 * popup, and when the countdown runs out with an ad loaded, the gallery opens in multiple mode.
 * The tests let virtual main-looper time pass with idleFor to play the countdown out. Then they
 * check whether home started any activity, so a countdown stopped by No thanks, by back or by
 * destroying the screen shows up as nothing started. With no ad loaded, a no-fill snackbar appears
 * instead, and its retry action shows the popup again.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.util.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import video.compressor.size.reducer.R;

public class MultipleModeTest extends AppFlow {

    /**
     * Builds a fresh home screen, taps the header and drains the main looper so the popup is up
     * before the caller reads ShadowDialog.getLatestDialog.
     */
    private MainActivity tapMultipleMode() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.headerLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void rewardAfterTheCountdownOpensTheGalleryInMultipleMode() throws Exception {
        cameraVideos(video("clip.mp4", "320x240"), video("wide.mp4", "640x360"));
        MainActivity main = tapMultipleMode();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Video starts in 10s", ((TextView) popup.findViewById(R.id.video_start_btn)).getText().toString());

        // 10.4 s of looper time is just past the 10 s the popup counts down from, so the countdown
        // has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10400));
        assertFalse(popup.isShowing());
        GalleryActivity gallery = opened(main, GalleryActivity.class);
        assertTrue(gallery.getIntent().getBooleanExtra("IS_MULTIPLE_MODE", false));
        RecyclerView list = gallery.findViewById(R.id.galleryRecyclerView);
        idleUntil(() -> hasRows(list));
        // Two taps select two videos in multiple mode, and Done hands both over, which is why
        // AppContext then holds 2 and the multi screen lists 2 rows.
        tapRow(list, 0, R.id.singleSelectionRowContainer);
        tapRow(list, 1, R.id.singleSelectionRowContainer);
        gallery.findViewById(R.id.doneBtn).performClick();

        MultiVideoCompressorActivity multi = opened(gallery, MultiVideoCompressorActivity.class);
        assertEquals(2, ((AppContext) context).getSelectedAlbumData().size());
        RecyclerView rows = multi.findViewById(R.id.recycler_view_selected);
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void noThanksStopsTheCountdown() throws Exception {
        MainActivity main = tapMultipleMode();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.nothanks).performClick();
        assertFalse(popup.isShowing());
        // 11 s is past the full 10 s countdown, so a countdown still running would have started
        // the gallery by now; null means nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void backOrLeavingTheScreenStopsTheCountdown() throws Exception {
        MainActivity main = tapMultipleMode();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(main).getNextStartedActivityForResult());

        // A second home screen is built because the first one's countdown is already stopped;
        // destroying this one mid-countdown must also keep anything from starting.
        ActivityController<MainActivity> leaving = Robolectric.buildActivity(MainActivity.class).setup();
        leaving.get().findViewById(R.id.headerLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        leaving.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(shadowOf(leaving.get()).getNextStartedActivityForResult());
    }

    @Test
    public void noLoadedAdShowsTheNoFillSnackbarWhoseRetryStartsAgain() throws Exception {
        MainActivity main = tapMultipleMode();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Clearing the fragment's rewardedAd field by reflection makes the countdown end with no
        // ad loaded, the case that shows the no-fill snackbar instead of opening the gallery.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CompressVideoFragment) {
                ReflectionHelpers.setField(fragment, "rewardedAd", null);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10400));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The snackbar is located by its message text, searched through the whole decor view.
        View noFill = find(main.getWindow().getDecorView(), context.getString(R.string.rewarded_ads_no_fill));
        assertTrue(noFill.isShown());

        find(main.getWindow().getDecorView(), context.getString(R.string.rewarded_ads_no_fiil_action)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Retry shows a fresh popup: the latest dialog is a different object from the first one,
        // and it is showing.
        assertNotSame(popup, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the given
     * string, checking each parent before its children and the children in index order; it returns
     * null when nothing matches. contentEquals compares the characters of any CharSequence, so
     * styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
