// Host stand-in: the media scanner. Robolectric's only records paths; this one reads each file
// into the media store and calls back off the main thread, as Android does.
package com.fenletia.host;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

@Implements(MediaScannerConnection.class)
public class ShadowAsyncMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        new Thread(() -> {
            for (String path : paths) {
                Uri uri = scan(context, path);
                if (callback != null) {
                    callback.onScanCompleted(path, uri);
                }
            }
        }).start();
    }

    /** The store's content uri of the file, its size and duration brought up to date; else the file's uri. */
    private static Uri scan(Context context, String path) {
        // Only video rows are searched, whereas Android's scanner handles images and audio too.
        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(collection, new String[]{"_id", "_data"}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (path.equals(cursor.getString(1))) {
                    Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
                    context.getContentResolver().update(uri, MediaStoreProvider.measure(new File(path)), null, null);
                    return uri;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(new File(path));
    }
}
