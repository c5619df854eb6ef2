/*
 * Drives the batch compressor end to end in Robolectric. It marks videos in the gallery, picks a
 * format, compresses, and checks the output files, the history, the result codes and how the
 * result passes back to the gallery. Other cases cancel a long run with back, and mix a truncated
 * file with a raw stream that has no duration. Each case waits on the main looper with idleUntil
 * while the real compression runs.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fenletia.dataprovider.CompressedVideoDataProvider;
import com.fenletia.util.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import video.compressor.size.reducer.R;

public class BatchCompressionTest extends AppFlow {

    @Test
    public void compressesEveryMarkedVideoAtTheChosenFormat() throws Exception {
        cameraVideos(video("clip.mp4", "320x240"), video("wide.mp4", "640x360"));
        Intent multipleMode = new Intent(context, GalleryActivity.class).putExtra("IS_MULTIPLE_MODE", true).putExtra("COMING_MODE", 1);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, multipleMode).setup().get();
        RecyclerView list = gallery.findViewById(R.id.galleryRecyclerView);
        idleUntil(() -> hasRows(list));
        tapRow(list, 0, R.id.singleSelectionRowContainer);
        tapRow(list, 1, R.id.singleSelectionRowContainer);
        // A second tap unmarks row 1, which the background checks below confirm; the tap after
        // them marks it again, so both videos go to the batch.
        tapRow(list, 1, R.id.singleSelectionRowContainer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.TRANSPARENT, background(list, 1));
        assertTrue(background(list, 0) != Color.TRANSPARENT);
        tapRow(list, 1, R.id.singleSelectionRowContainer);

        gallery.findViewById(R.id.doneBtn).performClick();
        MultiVideoCompressorActivity multi = opened(gallery, MultiVideoCompressorActivity.class);
        // Leaving through addMoreFiles gives no RESULT_OK, so the gallery stays open with its
        // marks, and Done opens a new batch screen.
        multi.findViewById(R.id.addMoreFiles).performClick();
        assertTrue(multi.isFinishing());
        gallery.findViewById(R.id.doneBtn).performClick();
        multi = opened(gallery, MultiVideoCompressorActivity.class);

        multi.findViewById(R.id.setBtn).performClick();
        MaterialDialog formatDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        formatDialog.findViewById(R.id.format1).performClick();
        formatDialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Format 1 is "Low", which here keeps a quarter of each side: 320x240 becomes 80x60 and
        // 640x360 becomes 160x90, as the file names below check.
        assertEquals("Format: Low", text(multi, R.id.conversion_format));

        multi.findViewById(R.id.multiConvertBtn).performClick();
        // Compression does not finish within one click, so the looper is pumped until the screen
        // finishes, for at most 90 s.
        idleUntil(multi::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(multi).getResultCode());
        assertTrue(multi.selectedVideoDataProviderList.get(0).isCompleted());
        assertTrue(multi.selectedVideoDataProviderList.get(1).isCompleted());
        RecyclerView rows = multi.findViewById(R.id.recycler_view_selected);
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.completedTV).getVisibility());
        CompressedVideoDataProvider[] history = history();
        assertEquals(2, history.length);
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies/VideoCompressor");
        assertTrue(new File(movies, "clip_80x60.mp4").exists());
        assertTrue(new File(movies, "wide_160x90.mp4").exists());
        // The two records are not checked to come in a fixed order, so the wide video's record is
        // found by its path.
        assertEquals("160x90", history[history[0].getCompressedFilePath().contains("wide") ? 0 : 1].getCompressedResolution());

        // The batch's RESULT_OK reaches the gallery, which then finishes with RESULT_OK itself.
        returnResult(gallery, multi);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
    }

    @Test
    public void backDuringABatchAsksAndCancels() throws Exception {
        // A 60 s video keeps the compression running long enough for back to arrive mid-run.
        cameraVideos(video("long.mp4", "640x480", 60));
        ((AppContext) context).setSelectedAlbumData(new ArrayList<>(Arrays.asList(albumFile("long.mp4"))));
        MultiVideoCompressorActivity multi = Robolectric.buildActivity(MultiVideoCompressorActivity.class).setup().get();
        multi.findViewById(R.id.multiConvertBtn).performClick();
        idleUntil(() -> multi.selectedVideoDataProviderList.get(0).getProgress() > 0);
        multi.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel compression?", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(multi::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(multi).getResultCode());
        // A canceled run writes no history, so the key is absent and Gson returns null for the
        // missing JSON.
        assertNull(history());
    }

    @Test
    public void aFailedVideoIsSkippedAndAnUntimedOneStillFinishes() throws Exception {
        // The second file is a raw H.264 stream, which reports neither duration nor bitrate.
        File[] stored = cameraVideos(video("clip.mp4", "320x240"), rawStream(video("wide.mp4", "640x360")));
        ((AppContext) context).setSelectedAlbumData(new ArrayList<>(Arrays.asList(albumFile("clip.mp4"), albumFile("wide.h264"))));
        MultiVideoCompressorActivity multi = Robolectric.buildActivity(MultiVideoCompressorActivity.class).setup().get();
        byte[] whole = Files.readAllBytes(stored[0].toPath());
        // The first file is cut to half its bytes after the screen has loaded it, so only its
        // compression fails.
        Files.write(stored[0].toPath(), Arrays.copyOf(whole, whole.length / 2));

        multi.findViewById(R.id.multiConvertBtn).performClick();
        idleUntil(multi::isFinishing);
        // The failure shows a toast, but the batch still ends with RESULT_OK and only the failed
        // row stays not completed.
        assertEquals("The video could not be compressed", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(multi).getResultCode());
        assertFalse(multi.selectedVideoDataProviderList.get(0).isCompleted());
        assertTrue(multi.selectedVideoDataProviderList.get(1).isCompleted());
        assertEquals(1, history().length);
        // With the default format each side is halved, so 640x360 becomes 320x180, and the output
        // keeps the .h264 extension.
        assertTrue(history()[0].getCompressedFilePath().endsWith("wide_320x180.h264"));
    }

    private static int background(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // This cast works only because the gallery paints rows with setBackgroundColor, which
        // installs a ColorDrawable.
        return ((ColorDrawable) row.getBackground()).getColor();
    }
}
