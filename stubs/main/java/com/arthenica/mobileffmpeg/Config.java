// Stand-in for mobile-ffmpeg's Config: holds the callbacks that FFmpeg reports to.
package com.arthenica.mobileffmpeg;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
    /** ffmpeg's exit code when FFmpeg.cancel stopped it. */
    public static final int RETURN_CODE_CANCEL = 255;

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d{2}):(\\d{2})\\.(\\d{2})");

    private static LogCallback logCallback;
    private static StatisticsCallback statisticsCallback;
    private static Statistics lastReceivedStatistics;

    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    public static void resetStatistics() {
        lastReceivedStatistics = new Statistics();
    }

    public static Statistics getLastReceivedStatistics() {
        return lastReceivedStatistics;
    }

    /** Hands one line of ffmpeg's output on; a progress line ("time=hh:mm:ss.cc") also as statistics. */
    static void log(String line) {
        if (line.isEmpty()) {
            return;
        }
        LogCallback log = logCallback;
        if (log != null) {
            log.apply(new LogMessage(line));
        }
        Matcher matcher = TIME.matcher(line);
        if (matcher.find()) {
            int time = ((Integer.parseInt(matcher.group(1)) * 60 + Integer.parseInt(matcher.group(2))) * 60
                    + Integer.parseInt(matcher.group(3))) * 1000 + Integer.parseInt(matcher.group(4)) * 10;
            // Only the time is filled in, while mobile-ffmpeg's statistics also carry frame
            // number, size, bitrate and speed.
            lastReceivedStatistics = new Statistics(time);
            StatisticsCallback statistics = statisticsCallback;
            if (statistics != null) {
                statistics.apply(lastReceivedStatistics);
            }
        }
    }
}
