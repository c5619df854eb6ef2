package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fenletia.dataprovider.CompressedVideoDataProvider;
import com.google.gson.Gson;

import org.junit.Test;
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
        assertEquals("( 320x240 ) ", ((TextView) single.findViewById(R.id.videoTitleTV)).getText().toString());
        assertEquals("Medium  ( 160x120 ) ", ((TextView) single.findViewById(R.id.mediumResolutionTV)).getText().toString());
        single.findViewById(R.id.convertBtn).performClick();
        idleUntil(single::isFinishing);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(single).getResultCode());

        File output = new File(Environment.getExternalStorageDirectory(), "Movies/VideoCompressor/clip_160x120.mp4");
        assertTrue(output.exists());
        String json = context.getSharedPreferences("COMPRESSED_VIDEO_PREF", Context.MODE_PRIVATE).getString("COMPRESSED_VIDEO_INFO", null);
        CompressedVideoDataProvider[] history = new Gson().fromJson(json, CompressedVideoDataProvider[].class);
        assertEquals(1, history.length);
        assertEquals(output.getPath(), history[0].getCompressedFilePath());
        assertEquals("160x120", history[0].getCompressedResolution());
        assertEquals("320x240", history[0].getOriginalResolution());

        returnResult(main, single);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        RecyclerView historyList = main.findViewById(R.id.compressedVideoRecyclerView);
        idleUntil(() -> hasRows(historyList));
    }
}
