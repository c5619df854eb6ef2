// Stand-in for mobile-ffmpeg's LogMessage: one line that ffmpeg logged.
package com.arthenica.mobileffmpeg;

public class LogMessage {

    private final String text;

    LogMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
