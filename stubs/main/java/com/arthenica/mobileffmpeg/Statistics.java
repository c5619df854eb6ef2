// Stand-in for mobile-ffmpeg's Statistics: one progress report of ffmpeg.
package com.arthenica.mobileffmpeg;

public class Statistics {

    /**
     * Only the time is kept, while mobile-ffmpeg's Statistics also carries frame number, size,
     * bitrate and speed.
     */
    private final int time;

    /** A report with nothing written yet. */
    public Statistics() {
        this(0);
    }

    Statistics(int time) {
        this.time = time;
    }

    /** The media time written so far, in milliseconds. */
    public int getTime() {
        return time;
    }
}
