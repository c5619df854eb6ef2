// Host stand-in: MediaMetadataRetriever for Robolectric, whose own knows nothing of real files;
// this one asks Debian's ffprobe and ffmpeg about the file behind the descriptor.
package com.fenletia.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(MediaMetadataRetriever.class)
public class ShadowFfprobeMediaMetadataRetriever {
    private String path;

    /**
     * Offset and length are ignored and the whole file is probed, while Android's retriever reads
     * only that range.
     */
    @Implementation
    protected void setDataSource(FileDescriptor fileDescriptor, long offset, long length) {
        try {
            Field fd = FileDescriptor.class.getDeclaredField("fd");
            fd.setAccessible(true);
            path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fd.getInt(fileDescriptor))).toString();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        String entry;
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_BITRATE:
                entry = "format=bit_rate";
                break;
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                entry = "format=duration";
                break;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                entry = "stream=width";
                break;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                entry = "stream=height";
                break;
            // Any other key gives null here, while Android's retriever answers many more keys,
            // such as rotation or MIME type.
            default:
                return null;
        }
        String value = new String(run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                "-of", "default=nw=1:nk=1", path), StandardCharsets.UTF_8).trim();
        if (value.isEmpty() || value.equals("N/A")) {
            return null;
        }
        return keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION
                ? String.valueOf(Math.round(Double.parseDouble(value) * 1000)) : value;
    }

    /**
     * Every getFrameAtTime variant ends here: the frame at that time, decoded by ffmpeg. It decodes
     * up to that time, since a raw stream can't be seeked.
     */
    @Implementation
    protected Bitmap _getFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight, MediaMetadataRetriever.BitmapParams params) {
        // Option, size and params are ignored, so the frame is taken at exactly that time and at
        // full size, while Android picks a frame by option and scales it.
        byte[] png = run("ffmpeg", "-v", "error", "-i", path, "-ss", String.valueOf(Math.max(timeUs, 0) / 1e6),
                "-frames:v", "1", "-f", "image2pipe", "-vcodec", "png", "-");
        return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static byte[] run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                in.transferTo(out);
            }
            process.waitFor();
            return out.toByteArray();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
