/*
 * Holds one compression record as eight strings with plain getters and setters. Gson turns a list
 * of these to and from JSON, which the tests read from the COMPRESSED_VIDEO_PREF preferences. The
 * history screen lists these records newest first. It drops a record whose compressed file is gone
 * and replaces a record whose output has the same file name, as HistoryTest checks.
 */
package com.fenletia.dataprovider;

/**
 * One record of the compression history, stored as Gson JSON under COMPRESSED_VIDEO_INFO.
 */
public class CompressedVideoDataProvider {

    /**
     * Gson matches JSON keys to these field names, so renaming a field would leave it null when
     * history written earlier is read back.
     */
    String originalFilePath;
    /**
     * The history screen keys on this path: a missing file removes the record, and a new output
     * with the same file name takes the record's place.
     */
    String compressedFilePath;
    String originalFileSize;
    String compressedFileSize;
    /**
     * Sizes, resolutions and bitrates are free text, not numbers, and nothing here checks their
     * form; BatchCompressionTest compares a resolution such as "160x90" as text, and HistoryTest
     * stores arbitrary labels here.
     */
    String originalResolution;
    String compressedResolution;
    String originalVideoBitrate;
    String compressedVideoBitrate;

    public String getOriginalFilePath() {
        return originalFilePath;
    }

    public void setOriginalFilePath(String originalFilePath) {
        this.originalFilePath = originalFilePath;
    }

    public String getCompressedFilePath() {
        return compressedFilePath;
    }

    public void setCompressedFilePath(String compressedFilePath) {
        this.compressedFilePath = compressedFilePath;
    }

    public String getOriginalFileSize() {
        return originalFileSize;
    }

    public void setOriginalFileSize(String originalFileSize) {
        this.originalFileSize = originalFileSize;
    }

    public String getCompressedFileSize() {
        return compressedFileSize;
    }

    public void setCompressedFileSize(String compressedFileSize) {
        this.compressedFileSize = compressedFileSize;
    }

    public String getOriginalResolution() {
        return originalResolution;
    }

    public void setOriginalResolution(String originalResolution) {
        this.originalResolution = originalResolution;
    }

    public String getCompressedResolution() {
        return compressedResolution;
    }

    public void setCompressedResolution(String compressedResolution) {
        this.compressedResolution = compressedResolution;
    }

    public String getOriginalVideoBitrate() {
        return originalVideoBitrate;
    }

    public void setOriginalVideoBitrate(String originalVideoBitrate) {
        this.originalVideoBitrate = originalVideoBitrate;
    }

    public String getCompressedVideoBitrate() {
        return compressedVideoBitrate;
    }

    public void setCompressedVideoBitrate(String compressedVideoBitrate) {
        this.compressedVideoBitrate = compressedVideoBitrate;
    }
}
