/*
 * Application subclass that sets up multidex and the Album picker library when the process starts.
 * It keeps the last multi-item and single-item album selections in fields, so any component that
 * can reach the Application can pass them to another.
 */
package com.fenletia.util;

import android.app.Application;

import androidx.multidex.MultiDex;

import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;
import com.yanzhenjie.album.AlbumFile;

import java.util.List;
import java.util.Locale;

public class AppContext extends Application {
    public static final String CANCEL_ACTION = "CANCEL_ACTION";
    /**
     * Static and unsynchronized, so every class in the process shares it; it starts as false in
     * each new process.
     */
    public static boolean USER_CANCEL_TASK;
    List<AlbumFile> selectedAlbumData;
    AlbumFile singleSelectedAlbumData;

    @Override
    public void onCreate() {
        super.onCreate();
        MultiDex.install(this);

        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader())
                .setLocale(Locale.getDefault())
                .build());
    }
    public void setSelectedAlbumData(List<AlbumFile> data) {
        selectedAlbumData = data;
    }

    public List<AlbumFile> getSelectedAlbumData() {
        return selectedAlbumData;
    }

    public void setSingleSelectedAlbumData(AlbumFile data) {
        singleSelectedAlbumData = data;
    }

    public AlbumFile getSingleSelectedAlbumData() {
        return singleSelectedAlbumData;
    }
}
