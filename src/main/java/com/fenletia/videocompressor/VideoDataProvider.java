/*
 * Carries one video's id, title, MIME type, path, duration, image path and size as strings, and
 * can be sent through an Android Parcel. writeToParcel writes the seven fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order. Adding
 * or reordering a field means changing both methods together.
 */
package com.fenletia.videocompressor;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoDataProvider implements Parcelable {

    String video_id;
    String video_title;
    String video_mime_type;
    String video_path;
    String video_duration;
    String video_image_path;
    String video_size;


    /**
     * Sets six fields; video_image_path is left null, and Parcel.writeString and readString carry
     * that null across unchanged.
     */
    public VideoDataProvider(String video_id, String video_title, String video_mime_type, String video_path, String video_duration, String video_size) {
        this.video_id = video_id;
        this.video_title = video_title;
        this.video_mime_type = video_mime_type;
        this.video_path = video_path;
        this.video_duration = video_duration;
        this.video_size = video_size;

    }
    /**
     * Reads must match writeToParcel's order exactly, or values land in the wrong fields.
     */
    public VideoDataProvider(Parcel p) {
        video_id = p.readString();
        video_title = p.readString();
        video_mime_type=p.readString();
        video_path = p.readString();
        video_duration = p.readString();
        video_image_path = p.readString();
        video_size=p.readString();
    }



    public String getVideo_duration() {
        return video_duration;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getVideo_image_path() {
        return video_image_path;
    }


    public String getVideo_mime_type() {
        return video_mime_type;
    }

    public String getVideo_path() {
        return video_path;
    }

    public String getVideo_size() {
        return video_size;
    }

    public String getVideo_title() {
        return video_title;
    }

    /**
     * Zero reports that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(video_id);
        dest.writeString(video_title);
        dest.writeString(video_mime_type);
        dest.writeString(video_path);
        dest.writeString(video_duration);
        dest.writeString(video_image_path);
        dest.writeString(video_size);

    }

    /**
     * The framework looks up this public static field by the name CREATOR to rebuild instances.
     */
    public static final Parcelable.Creator<VideoDataProvider> CREATOR = new Parcelable.Creator<VideoDataProvider>() {
        public VideoDataProvider createFromParcel(Parcel in) {
            return new VideoDataProvider(in);
        }

        // Returns an array of nulls of the requested length.
        public VideoDataProvider[] newArray(int size) {
            return new VideoDataProvider[size];
        }
    };
}
