/*
 * Describes one video picked for the batch compressor: its path, title, length and type, plus the
 * progress and outcome that the batch screen updates while the video is compressed. Instances are
 * mutable and change in place, so the screen reads their current state whenever it redraws a row.
 */
package com.fenletia.dataprovider;

/**
 * One row of the batch screen: a picked video and the progress of its compression.
 */
public class SelectedVideoDataProvider {

    String videoPath;
    String videoTitle;
    String thumbPath;
    /**
     * Counts up toward maxProgress while the video is compressed; BatchCompressionTest treats any
     * value above 0 as the sign that work has started.
     */
    int progress;
    int maxProgress;
    long duration;
    String fileKey;
    /**
     * Becomes true only after a successful compression; a video whose compression fails keeps
     * false and the batch moves on, and a completed row shows its completed label.
     */
    boolean completed;
    String mimeType;
    boolean noAudio;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isNoAudio() {
        return noAudio;
    }

    public void setNoAudio(boolean noAudio) {
        this.noAudio = noAudio;
    }
}
