/*
 * Checks the history tab against JSON records written straight into preferences. The tab shows
 * them newest first and removes records whose output file is gone, saving the pruned list back.
 * Its play buttons open a video or report one that is missing. A second case runs a real single
 * compression and checks that the new record replaces an older record whose output has the same
 * file name.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.dataprovider.CompressedVideoDataProvider;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import video.compressor.size.reducer.R;

public class HistoryTest extends AppFlow {

    /**
     * Only the two paths and the resolution are set; the other fields stay null, and Gson leaves
     * them out of the stored JSON.
     */
    private static CompressedVideoDataProvider record(String original, String compressed, String compressedResolution) {
        CompressedVideoDataProvider record = new CompressedVideoDataProvider();
        record.setOriginalFilePath(original);
        record.setCompressedFilePath(compressed);
        record.setCompressedResolution(compressedResolution);
        return record;
    }

    /**
     * Writes the same key and JSON list layout that the app reads, replacing any history already
     * stored.
     */
    private void store(CompressedVideoDataProvider... records) {
        context.getSharedPreferences("COMPRESSED_VIDEO_PREF", Context.MODE_PRIVATE).edit()
                .putString("COMPRESSED_VIDEO_INFO", new Gson().toJson(Arrays.asList(records))).commit();
    }

    @Test
    public void listsRecordsNewestFirstPrunesGoneOutputsAndPlaysThem() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies/VideoCompressor");
        movies.mkdirs();
        File clip = video("clip.mp4", "320x240");
        File older = new File(movies, "older_160x120.mp4");
        File newer = new File(movies, "newer_160x120.mp4");
        Files.copy(clip.toPath(), older.toPath());
        Files.copy(clip.toPath(), newer.toPath());
        // Stored oldest first. The middle record's output, deleted.mp4, is never created, so the
        // screen has to prune it.
        store(record("/gone/older.mp4", older.getPath(), "older"),
                record("/gone/x.mp4", new File(movies, "deleted.mp4").getPath(), "deleted"),
                record(clip.getPath(), newer.getPath(), "newer"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The history reloads when its tab comes to the front, so switching tabs loads these
        // records.
        main.switchFragment();
        RecyclerView list = main.findViewById(R.id.compressedVideoRecyclerView);
        idleUntil(() -> hasRows(list));
        // Three records are stored and two are listed, because the record without an output file
        // was dropped.
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("newer", ((TextView) first.itemView.findViewById(R.id.compressedResolutionTV)).getText().toString());
        CompressedVideoDataProvider[] kept = history();
        assertEquals(2, kept.length);
        // The pruned list is written back in stored order, oldest first, even though the screen
        // shows it reversed.
        assertEquals(older.getPath(), kept[0].getCompressedFilePath());
        ViewGroup ads = main.findViewById(R.id.adsContainor);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        first.itemView.findViewById(R.id.compressedPlayBtn).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(newer.getPath(), play.getData().getPath());

        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The older record's original lies under /gone, which does not exist, so playing it shows
        // a toast instead of opening a viewer.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.originalPlayBtn).performClick();
        assertEquals("Video not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewCompressionReplacesTheRecordWithTheSameOutputName() throws Exception {
        cameraVideos(video("clip.mp4", "320x240"));
        // The first record's output, clip_160x120.mp4, has the same file name that the new 320x240
        // compression produces at the default half size, though in another folder.
        store(record("/old/clip.mp4", "/old/clip_160x120.mp4", "old"), record("/old/other.mp4", "/old/other_80x60.mp4", "other"));
        SingleVideoCompressorActivity single = compressorFor("clip.mp4");
        single.findViewById(R.id.convertBtn).performClick();
        idleUntil(single::isFinishing);
        CompressedVideoDataProvider[] history = history();
        // The old clip record is removed. The other record stays first, and the new record is
        // added at the end with its path under Movies/VideoCompressor.
        assertEquals(2, history.length);
        assertEquals("other", history[0].getCompressedResolution());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Movies/VideoCompressor/clip_160x120.mp4").getPath(),
                history[1].getCompressedFilePath());
    }
}
