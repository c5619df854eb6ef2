/*
 * Drives the home screen under Robolectric with videos registered through the AppFlow helpers
 * video and cameraVideos. One test checks the single-mode grid's row cap, its row labels and what
 * a tap opens. The other walks View all into the gallery, through a finished compression and back
 * to the history page. Results pass back along the same chain the screens were started on, from
 * the single screen to the gallery and from the gallery to home, so the returnResult calls must
 * run in that order.
 */
package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenletia.util.AppContext;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import video.compressor.size.reducer.R;

public class HomeTest extends AppFlow {

    @Test
    public void gridShowsAtMostTwentyVideosAndOpensTheTappedOne() throws Exception {
        File clip = video("clip.mp4", "320x240");
        File folder = Files.createTempDirectory("many").toFile();
        // Twenty-two identical copies, two more than the grid is expected to show, so a count of
        // 20 proves a cap rather than the number of files.
        for (int i = 0; i < 22; i++) {
            File copy = new File(folder, "clip" + i + ".mp4");
            Files.copy(clip.toPath(), copy.toPath());
            cameraVideos(copy);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.singleModeRecyclerView);
        idleUntil(() -> hasRows(grid));
        assertEquals(20, grid.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        // Every copy has the same length, so whichever copy comes first, its title row shows the
        // same size label; the row shows the size, not the file name.
        assertEquals(CompressVideoFragment.getStringSizeLengthFile(clip.length()),
                ((TextView) first.itemView.findViewById(R.id.videoTitleTV)).getText().toString());
        assertEquals("00:02", ((TextView) first.itemView.findViewById(R.id.durationTV)).getText().toString());

        tapRow(grid, 1, R.id.singleSelectionRowContainer);
        // The tapped path is read back from AppContext instead of assumed, so the check does not
        // depend on which copy lands in row 1.
        String tapped = ((AppContext) context).getSingleSelectedAlbumData().getPath();
        SingleVideoCompressorActivity single = opened(main, SingleVideoCompressorActivity.class);
        assertEquals(new File(tapped).getName(), text(single, R.id.videoFileNameTV));
    }

    @Test
    public void viewAllPicksInTheGalleryAndAFinishedCompressionShowsTheHistory() throws Exception {
        cameraVideos(video("clip.mp4", "320x240"), video("wide.mp4", "640x360"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.viewAll).performClick();

        GalleryActivity gallery = opened(main, GalleryActivity.class);
        // The default of true makes a missing extra fail the check, so this proves the gallery was
        // asked for single mode explicitly.
        assertFalse(gallery.getIntent().getBooleanExtra("IS_MULTIPLE_MODE", true));
        // COMING_MODE 1 marks a gallery opened from home; the single screen's View all sends 2.
        assertEquals(1, gallery.getIntent().getIntExtra("COMING_MODE", 0));
        RecyclerView list = gallery.findViewById(R.id.galleryRecyclerView);
        idleUntil(() -> hasRows(list));
        assertEquals(2, list.getAdapter().getItemCount());
        String picked = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.videoTitleTV)).getText().toString();
        tapRow(list, 0, R.id.singleSelectionRowContainer);

        SingleVideoCompressorActivity single = opened(gallery, SingleVideoCompressorActivity.class);
        assertEquals(picked, text(single, R.id.videoFileNameTV));
        single.findViewById(R.id.convertBtn).performClick();
        idleUntil(single::isFinishing);
        // The single screen's result goes to the gallery first, and the gallery then finishes
        // itself; only the gallery's own result, handed to home, moves the pager to the history
        // page.
        returnResult(gallery, single);
        assertTrue(gallery.isFinishing());
        returnResult(main, gallery);

        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(gallery).getResultCode());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView historyList = main.findViewById(R.id.compressedVideoRecyclerView);
        idleUntil(() -> hasRows(historyList));
    }
}
