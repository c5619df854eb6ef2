/*
 * Holds one video folder's bucket id, name and path, the id of one video in it, and a video count,
 * all fixed at construction and read through getters.
 */
package com.fenletia.videocompressor;

public class VideoFolderDataProvider {

    String bucket_id;
    String bucket_name;
    String video_id;
    String  bucket_path;
    int count;

    /**
     * Parameter order puts bucket_path before video_id, unlike the field order above.
     */
    public VideoFolderDataProvider(String bucket_id, String bucket_name, String bucket_path, String video_id, int count) {
        this.bucket_id = bucket_id;
        this.bucket_name = bucket_name;
        this.video_id= video_id;
        this.bucket_path=bucket_path;
        this.count=count;
    }

    public String getBucket_id() {
        return bucket_id;
    }

    public String getBucket_name() {
        return bucket_name;
    }

    public String getBucket_path() {
        return bucket_path;
    }

    public int getCount() {
        return count;
    }

    public String getVideo_id() {
        return video_id;
    }
}
