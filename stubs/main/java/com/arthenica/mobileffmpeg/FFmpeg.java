// Stand-in for mobile-ffmpeg's FFmpeg (its native library is not served): runs Debian's ffmpeg.
package com.arthenica.mobileffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static volatile Process process;

    /**
     * Runs ffmpeg with exactly these arguments and no standard input, blocks until it ends and
     * returns its exit code. Each line ffmpeg logs goes to the log callback, each progress line
     * to the statistics callback.
     */
    public static int execute(String[] arguments) {
        List<String> commandLine = new ArrayList<>();
        commandLine.add("ffmpeg");
        commandLine.addAll(Arrays.asList(arguments));
        Process started;
        try {
            started = new ProcessBuilder(commandLine)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                    .redirectErrorStream(true)
                    .start();
        } catch (IOException e) {
            Config.log(e.toString());
            return 1;
        }
        process = started;
        try (Reader reader = new InputStreamReader(started.getInputStream(), StandardCharsets.UTF_8)) {
            StringBuilder line = new StringBuilder();
            int c;
            // progress lines end with '\r', the others with '\n'
            while ((c = reader.read()) != -1) {
                if (c == '\r' || c == '\n') {
                    Config.log(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            Config.log(line.toString());
            return started.waitFor();
        } catch (IOException | InterruptedException e) {
            Config.log(e.toString());
            return 1;
        } finally {
            process = null;
        }
    }

    /** Stops the running ffmpeg, if any. */
    public static void cancel() {
        Process running = process;
        if (running != null) {
            running.destroy();
        }
    }
}
