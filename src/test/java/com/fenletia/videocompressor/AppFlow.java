package com.fenletia.videocompressor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.dataprovider.CompressedVideoDataProvider;
import com.fenletia.host.MediaStoreProvider;
import com.fenletia.util.AppContext;
import com.google.gson.Gson;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.data.MediaReader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the host's media store, small videos made with ffmpeg, and moving from one
 * screen to the next as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    /**
     * Shared by every test in the run, so a video made once is reused by later tests.
     */
    private static File videoFolder;

    protected Context context;

    @Before
    public void installHost() {
        // Tests cast this to AppContext, as the screens do.
        context = RuntimeEnvironment.getApplication();
        // Runs before each test body, so the media store is in place before any screen is built.
        MediaStoreProvider.install();
    }

    /** A 2 s video of the given size ("320x240") with a sound track, made once per run. */
    protected static File video(String name, String size) throws Exception {
        return video(name, size, 2);
    }

    protected static synchronized File video(String name, String size, int seconds) throws Exception {
        if (videoFolder == null) {
            videoFolder = Files.createTempDirectory("videos").toFile();
        }
        File video = new File(videoFolder, name);
        // Reused by name alone. Asking again for the same name with another size or length returns
        // the first file made.
        if (!video.exists()) {
            // ffmpeg must be on the PATH. The picture comes from testsrc and the sound from a sine
            // tone. -shortest ends the file at the shorter of the two.
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                    "testsrc=size=" + size + ":rate=25:duration=" + seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds,
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath())
                    .inheritIO().start();
            // A non-zero exit fails the test here, rather than later with a missing file.
            assertEquals(0, ffmpeg.waitFor());
        }
        return video;
    }

    /** The video's picture alone, as a raw H.264 stream: a file that tells no duration and no bitrate. */
    protected static File rawStream(File video) throws Exception {
        // For example, wide.mp4 becomes wide.h264 in the same folder.
        File raw = new File(video.getParent(), video.getName().replace(".mp4", ".h264"));
        // There is no existence check, so -y lets a rerun overwrite. -map 0:v drops the sound, and
        // -c copy keeps the picture as encoded.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-i", video.getPath(), "-map", "0:v", "-c", "copy", raw.getPath())
                .inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
        return raw;
    }

    /** Puts videos into the media store as a phone's camera would; returns their stored paths. */
    protected File[] cameraVideos(File... videos) throws IOException {
        File[] stored = new File[videos.length];
        for (int i = 0; i < videos.length; i++) {
            MediaStoreProvider.addVideo(context, videos[i]);
            // This path is built here, not read back, so it must match where
            // MediaStoreProvider.addVideo puts the file.
            stored[i] = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + videos[i].getName());
        }
        return stored;
    }

    /** The stored video as the album library reads it from the media store. */
    protected AlbumFile albumFile(String name) {
        // Read anew on each call, so videos added since the last call are found.
        for (AlbumFile albumFile : new MediaReader(context, null, null, null, true).getAllVideo().get(0).getAlbumFiles()) {
            if (new File(albumFile.getPath()).getName().equals(name)) {
                return albumFile;
            }
        }
        throw new AssertionError(name + " is not in the media store");
    }

    /** Opens the compressor for a stored video, as the home screen does. */
    protected SingleVideoCompressorActivity compressorFor(String name) {
        ((AppContext) context).setSingleSelectedAlbumData(albumFile(name));
        return Robolectric.buildActivity(SingleVideoCompressorActivity.class).setup().get();
    }

    /** Only a test's own call makes the user pro. */
    protected void becomePro() {
        // commit writes at once, so a screen built next already reads the user as pro.
        context.getSharedPreferences("PRO_PREF", Context.MODE_PRIVATE).edit().putBoolean("IS_PRO", true).commit();
    }

    protected CompressedVideoDataProvider[] history() {
        String json = context.getSharedPreferences("COMPRESSED_VIDEO_PREF", Context.MODE_PRIVATE).getString("COMPRESSED_VIDEO_INFO", null);
        // Gson returns null for null JSON, so history() is null when no record was ever stored.
        return new Gson().fromJson(json, CompressedVideoDataProvider[].class);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Compression runs ffmpeg-backed work on real files, so the limit is generous.
        long deadline = System.currentTimeMillis() + 90000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // idle runs the main-thread tasks already posted. The sleep lets background threads
            // move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs callbacks posted just as the condition came true, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    protected static boolean hasRows(RecyclerView list) {
        // The adapter appears only after the scan, and children only after a layout pass.
        return list.getAdapter() != null && list.getChildCount() > 0;
    }

    protected static void tapRow(RecyclerView list, int position, int viewId) {
        // The row must be laid out, or no view holder is found.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /** The screen that `from` opened for a result, started with the intent it was given. */
    protected static <T extends Activity> T opened(Activity from, Class<T> expected) {
        // Each call takes the next started screen, so two calls in a row see two different starts.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        // Built from the same intent, so the child sees the extras it was started with.
        T child = Robolectric.buildActivity(expected, next.intent).setup().get();
        return child;
    }

    /** Hands the finished child's result back to the screen that opened it. */
    protected static void returnResult(Activity to, Activity finishedChild) {
        assertTrue(finishedChild.isFinishing());
        // The child's own intent is passed as the request, and the shadow matches it to the
        // request code it was started with.
        shadowOf(to).receiveResult(finishedChild.getIntent(), shadowOf(finishedChild).getResultCode(),
                shadowOf(finishedChild).getResultIntent());
    }

}
