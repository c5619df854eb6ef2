// Host stand-in: the media store ("media" authority) kept as Android keeps it, for Robolectric,
// whose own fake store files inserts under random names.
package com.fenletia.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "_data", "bucket_display_name", "mime_type", "date_added",
            "latitude", "longitude", "_size", "duration", "_display_name", "relative_path"};

    private final List<ContentValues> rows = new ArrayList<>();

    /** Puts this store on the "media" authority of the running app. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Adds a video as a phone's camera would: the file under DCIM/Camera, with its real size and duration. */
    public static Uri addVideo(Context context, File video) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, video.getName());
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.MediaColumns.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(video.getName())));
        values.putAll(measure(video));
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(video.toPath(), out);
        }
        return uri;
    }

    /** What the media scanner reads from a file: its size and its duration in ms. */
    static ContentValues measure(File video) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, video.length());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (FileInputStream in = new FileInputStream(video)) {
            retriever.setDataSource(in.getFD());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            values.put(MediaStore.MediaColumns.DURATION, duration == null ? 0 : Long.parseLong(duration));
        }
        return values;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Places the file at external storage / relative_path / display_name, as Android does. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        File file = new File(new File(Environment.getExternalStorageDirectory(),
                values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        file.getParentFile().mkdirs();
        ContentValues row = new ContentValues(values);
        row.put("_id", rows.size() + 1);
        row.put("_data", file.getPath());
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put("date_added", System.currentTimeMillis() / 1000);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every row is returned for any uri, with the selection, its arguments and the sort order
        // ignored, while Android's media store filters and sorts.
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection is ignored and 1 is always returned, while Android's store returns the
        // number of rows it matched.
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        return 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file;
        synchronized (this) {
            file = new File(rows.get((int) ContentUris.parseId(uri) - 1).getAsString("_data"));
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri, where Android's store gives the MIME type of the item or collection.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and reports 0 rows, while Android's store removes the row and its file.
        return 0;
    }
}
