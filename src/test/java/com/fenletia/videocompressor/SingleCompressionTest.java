/*
 * Runs the single-video compressor screen end to end. It checks the preset labels the screen
 * derives from a video's size, the exact argument list built for each preset and custom choice,
 * and what a finished, failed, cancelled or impossible run leaves behind. A run is started with
 * the convert button and waited on until the activity finishes. Each successful run adds one entry
 * to the stored history, a Gson array under COMPRESSED_VIDEO_PREF. Output files take the source
 * name with the target size appended, as in clip_160x120.mp4.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenletia.dataprovider.CompressedVideoDataProvider;
import com.google.gson.Gson;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;

import java.io.File;

import video.compressor.size.reducer.R;

public class SingleCompressionTest extends AppFlow {

    @Test
    public void compressesTheTappedVideoAndShowsItInTheHistory() throws Exception {
        cameraVideos(video("clip.mp4", "320x240"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.singleModeRecyclerView);
        idleUntil(() -> hasRows(grid));
        tapRow(grid, 0, R.id.singleSelectionRowContainer);

        SingleVideoCompressorActivity single = opened(main, SingleVideoCompressorActivity.class);
        // For a 320x240 source, the medium preset halves each side, giving 160x120.
        assertEquals("( 320x240 ) ", ((TextView) single.findViewById(R.id.videoTitleTV)).getText().toString());
        assertEquals("Medium  ( 160x120 ) ", ((TextView) single.findViewById(R.id.mediumResolutionTV)).getText().toString());
        single.findViewById(R.id.convertBtn).performClick();
        // Medium scales into a 160x120 box and copies the audio unchanged, writing
        // clip_160x120.mp4 under videoDirectoryBasePath.
        assertEquals("-i " + single.selectedAlbumFile.getPath() + " " + scaled("w=160:h=120") + "-c:a copy -preset fast "
                + single.videoDirectoryBasePath + "/clip_160x120.mp4", String.join(" ", single.command));
        idleUntil(single::isFinishing);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(single).getResultCode());

        // The finished file lands in Movies/VideoCompressor under external storage, and the
        // history entry points at it and records both the original and the compressed size.
        File output = new File(Environment.getExternalStorageDirectory(), "Movies/VideoCompressor/clip_160x120.mp4");
        assertTrue(output.exists());
        String json = context.getSharedPreferences("COMPRESSED_VIDEO_PREF", Context.MODE_PRIVATE).getString("COMPRESSED_VIDEO_INFO", null);
        CompressedVideoDataProvider[] history = new Gson().fromJson(json, CompressedVideoDataProvider[].class);
        assertEquals(1, history.length);
        assertEquals(output.getPath(), history[0].getCompressedFilePath());
        assertEquals("160x120", history[0].getCompressedResolution());
        assertEquals("320x240", history[0].getOriginalResolution());

        // Handing the result back to home switches its pager to the history page, where the new
        // entry appears.
        returnResult(main, single);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView historyList = main.findViewById(R.id.compressedVideoRecyclerView);
        idleUntil(() -> hasRows(historyList));
    }

    /**
     * Starts a run and captures the command as it stands right after the click, then waits for the
     * activity to finish so the run's results are stored before the caller checks them.
     */
    private static String run(SingleVideoCompressorActivity single) throws Exception {
        single.findViewById(R.id.convertBtn).performClick();
        String command = String.join(" ", single.command);
        idleUntil(single::isFinishing);
        return command;
    }

    /**
     * Expected scale filter: fit inside the box keeping the aspect ratio, then pad each side up to
     * an even number, because libx264 with 4:2:0 chroma needs even dimensions; a 159-pixel-wide
     * fit, for example, becomes ceil(159/2)*2 = 160.
     */
    private static String scaled(String box) {
        return "-vcodec libx264 -vf scale=" + box + ":force_original_aspect_ratio=decrease,pad=width=ceil(iw/2)*2:height=ceil(ih/2)*2 ";
    }

    @Test
    public void presetsHalveToEvenSizesAndBuildTheirCommands() throws Exception {
        // 318x178 is chosen so halving gives odd numbers. Medium is half rounded up to even, 159
        // to 160 and 89 to 90, and Low halves Medium the same way, giving 80 and 45 to 46.
        File[] stored = cameraVideos(video("odd.mp4", "318x178"));
        String source = "-i " + stored[0].getPath() + " ";
        SingleVideoCompressorActivity low = compressorFor("odd.mp4");
        assertEquals("Low  ( 80x46 ) ", text(low, R.id.lowResolutionTV));
        assertEquals("Medium  ( 160x90 ) ", text(low, R.id.mediumResolutionTV));
        assertEquals("High  ( 318x178 ) ", text(low, R.id.highResolutionTV));
        low.findViewById(R.id.format1).performClick();
        // Picking format1 unchecks format2, so only one preset is active.
        assertFalse(low.format2.isChecked());
        // Low scales into 80x46 and names the output after that size.
        assertEquals(source + scaled("w=80:h=46") + "-c:a copy -preset fast " + low.videoDirectoryBasePath + "/odd_80x46.mp4", run(low));

        SingleVideoCompressorActivity high = compressorFor("odd.mp4");
        high.findViewById(R.id.format3).performClick();
        // High keeps the source size: no scale filter, a fixed 1M video bitrate and 96k AAC audio,
        // with the output named for the original 318x178.
        assertEquals(source + "-c:v libx264 -b:v 1M -c:a aac -b:a 96k -preset fast " + high.videoDirectoryBasePath + "/odd_318x178.mp4", run(high));
        // Each of the two runs recorded one history entry.
        assertEquals(2, history().length);
    }

    @Test
    public void customPresetBuildsOneOfFourCommands() throws Exception {
        File[] stored = cameraVideos(video("vga.mp4", "640x480"));
        String source = "-i " + stored[0].getPath() + " ";
        SingleVideoCompressorActivity neither = compressorFor("vga.mp4");
        // A 480-line source offers 480p, 360p and 240p, from its own height down.
        assertEquals(java.util.Arrays.asList("480p", "360p", "240p"), neither.videoResolutionList);
        neither.findViewById(R.id.format4).performClick();
        assertEquals(android.view.View.VISIBLE, neither.findViewById(R.id.customOptionsContainer).getVisibility());
        // Custom with neither a resolution nor a bitrate picked falls back to the High command at
        // the source size.
        assertEquals(source + "-c:v libx264 -b:v 1M -c:a aac -b:a 96k -preset fast " + neither.videoDirectoryBasePath + "/vga_640x480.mp4", run(neither));

        SingleVideoCompressorActivity resolution = compressorFor("vga.mp4");
        resolution.findViewById(R.id.format4).performClick();
        pickResolution(resolution, "240p");
        assertEquals("240p", text(resolution, R.id.resolutionSpinner));
        // 240p on a 4:3 source is a 320x240 box, and the second history entry records that size.
        assertEquals(source + scaled("w=320:h=240") + "-c:a copy -preset fast " + resolution.videoDirectoryBasePath + "/vga_320x240.mp4", run(resolution));
        assertEquals("320x240", history()[1].getCompressedResolution());

        SingleVideoCompressorActivity bitrate = compressorFor("vga.mp4");
        bitrate.findViewById(R.id.format4).performClick();
        int floorKbps = bitrate.minBitrate / 1000;
        // The bitrate floor is a tenth of the seek bar's maximum.
        assertEquals(bitrate.bitrateSeekBar.getMax() / 10, bitrate.minBitrate);
        // Progress 1 is below the floor and is raised to minBitrate; with a maximum of 2000000,
        // for example, the floor is 200000 and the label reads "Bitrate: 200 kbps".
        bitrate.bitrateSeekBar.setProgress(1);
        assertEquals(bitrate.minBitrate, bitrate.bitrateSeekBar.getProgress());
        assertEquals("Bitrate: " + floorKbps + " kbps", text(bitrate, R.id.bitrateLabel));
        // A bitrate alone keeps the source size and replaces the 1M default with the chosen kbps.
        assertEquals(source + "-c:v libx264 -b:v " + floorKbps + "k -c:a aac -b:a 96k -preset fast " + bitrate.videoDirectoryBasePath + "/vga_640x480.mp4", run(bitrate));

        SingleVideoCompressorActivity both = compressorFor("vga.mp4");
        both.findViewById(R.id.format4).performClick();
        pickResolution(both, "360p");
        both.bitrateSeekBar.setProgress(both.bitrateSeekBar.getMax() / 2);
        int halfKbps = both.bitrateSeekBar.getMax() / 2 / 1000;
        // With both picked, the scale filter comes first and the chosen bitrate follows it, while
        // the audio is copied rather than re-encoded.
        assertEquals(source + scaled("w=480:h=360") + "-b:v " + halfKbps + "k -c:a copy -preset fast " + both.videoDirectoryBasePath + "/vga_480x360.mp4", run(both));
    }

    /**
     * Opens the resolution popup, taps the row at the label's index in videoResolutionList and
     * checks that the popup closed; the row view is taken from the adapter directly rather than
     * from the laid-out list.
     */
    private static void pickResolution(SingleVideoCompressorActivity single, String label) {
        single.findViewById(R.id.resolutionSpinner).performClick();
        android.widget.ListView list = single.resolutionPopupLayout.findViewById(R.id.resolutionListView);
        int position = single.videoResolutionList.indexOf(label);
        list.getAdapter().getView(position, null, list).findViewById(R.id.resolutionLabelTV).performClick();
        assertFalse(single.popupWindow.isShowing());
    }

    @Test
    public void deletedSourceShowsTheToastAndRunsNothing() throws Exception {
        File[] stored = cameraVideos(video("clip.mp4", "320x240"));
        SingleVideoCompressorActivity single = compressorFor("clip.mp4");
        // The source is removed after the screen has loaded it, so only a check made at click time
        // can notice.
        assertTrue(stored[0].delete());
        single.findViewById(R.id.convertBtn).performClick();
        assertEquals("The video was deleted", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // command stays null because no argument list was built, and the enabled button and the
        // cleared progress flag show that no run began.
        assertNull(single.command);
        assertTrue(single.findViewById(R.id.convertBtn).isEnabled());
        assertFalse(single.isVideoCompressionInProgress);
    }

    @Test
    public void aFailedRunShowsTheErrorAndAnUntimedVideoStillFinishes() throws Exception {
        cameraVideos(rawStream(video("clip.mp4", "320x240")));
        // The raw stream is looked up by its .h264 name.
        SingleVideoCompressorActivity single = compressorFor("clip.h264");
        File source = new File(single.selectedAlbumFile.getPath());
        byte[] whole = java.nio.file.Files.readAllBytes(source.toPath());
        // Zeros of the same length keep the file present and its size unchanged, so only its
        // content makes the run fail.
        java.nio.file.Files.write(source.toPath(), new byte[whole.length]);

        single.findViewById(R.id.convertBtn).performClick();
        // A failed run does not finish the activity, so the wait watches for the convert button to
        // be enabled again.
        idleUntil(() -> single.findViewById(R.id.convertBtn).isEnabled());
        assertEquals("The video could not be compressed", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(single.isVideoCompressionInProgress);
        assertFalse(single.isFinishing());
        // A null history means the failed run stored nothing.
        assertNull(history());

        // Restoring the bytes lets the same screen run again and finish normally, with exactly one
        // history entry.
        java.nio.file.Files.write(source.toPath(), whole);
        run(single);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(single).getResultCode());
        assertEquals(1, history().length);
    }

    @Test
    public void backDuringARunAsksAndCancels() throws Exception {
        // A 60-second video keeps the run going long enough for back to arrive mid-run, and
        // waiting for progress above zero makes sure the run has started.
        cameraVideos(video("long.mp4", "640x480", 60));
        SingleVideoCompressorActivity single = compressorFor("long.mp4");
        single.findViewById(R.id.convertBtn).performClick();
        android.widget.ProgressBar progress = single.findViewById(R.id.progress);
        idleUntil(() -> progress.getProgress() > 0);
        single.onBackPressed();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cancel compression?", dialog.getTitleView().getText().toString());
        // Confirming cancels the run: the screen finishes with RESULT_CANCELED and nothing is
        // stored.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(single::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(single).getResultCode());
        assertNull(history());
    }

    @Test
    public void screenPicksAnotherVideoPlaysItAndOpensHelp() throws Exception {
        cameraVideos(video("clip.mp4", "320x240"), video("wide.mp4", "640x360"));
        SingleVideoCompressorActivity single = compressorFor("clip.mp4");
        RecyclerView others = single.findViewById(R.id.singleModeRecyclerView);
        idleUntil(() -> hasRows(others));
        // The seek bar's maximum belongs to the current video, so it is captured before switching
        // and compared afterwards.
        int clipBitrate = single.bitrateSeekBar.getMax();
        single.findViewById(R.id.format4).performClick();
        single.bitrateSeekBar.setProgress(clipBitrate / 2);
        pickResolution(single, "240p");
        // The test does not assume row order: it checks both rows and taps only the one titled
        // wide.mp4.
        for (int i = 0; i < 2; i++) {
            RecyclerView.ViewHolder row = others.findViewHolderForAdapterPosition(i);
            if (((TextView) row.itemView.findViewById(R.id.videoTitleTV)).getText().toString().equals("wide.mp4")) {
                row.itemView.findViewById(R.id.singleSelectionRowContainer).performClick();
            }
        }
        assertEquals("wide.mp4", text(single, R.id.videoFileNameTV));
        assertEquals("( 640x360 ) ", text(single, R.id.videoTitleTV));
        // Switching video re-derives the bitrate range from the new source and clears the custom
        // choices, so selectedBitrate goes back to -1 and the spinner to its default label.
        assertTrue(single.bitrateSeekBar.getMax() != clipBitrate);
        assertEquals(single.bitrateSeekBar.getMax() / 10, single.minBitrate);
        assertEquals(-1, single.selectedBitrate);
        assertEquals(context.getString(R.string.resolution), text(single, R.id.resolutionSpinner));

        single.findViewById(R.id.videoThumbnail).performClick();
        idleUntil(() -> org.robolectric.Shadows.shadowOf(single).peekNextStartedActivity() != null);
        Intent play = org.robolectric.Shadows.shadowOf(single).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("content", play.getData().getScheme());

        single.findViewById(R.id.help).performClick();
        // Help opens the help web page.
        assertEquals("https://www.example.com/help", org.robolectric.Shadows.shadowOf(single).getNextStartedActivity().getDataString());

        single.findViewById(R.id.viewAll).performClick();
        GalleryActivity gallery = opened(single, GalleryActivity.class);
        // COMING_MODE 2 marks a gallery opened from the single screen, against 1 from home.
        assertEquals(2, gallery.getIntent().getIntExtra("COMING_MODE", 0));
        RecyclerView list = gallery.findViewById(R.id.galleryRecyclerView);
        idleUntil(() -> hasRows(list));
        // Index of clip.mp4's row, whichever of the two rows it is.
        int clip = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoTitleTV)).getText().toString().equals("clip.mp4") ? 0 : 1;
        tapRow(list, clip, R.id.singleSelectionRowContainer);
        // The gallery's result goes straight back to the single screen, which swaps back to
        // clip.mp4.
        returnResult(single, gallery);
        assertEquals("clip.mp4", text(single, R.id.videoFileNameTV));
    }
}
