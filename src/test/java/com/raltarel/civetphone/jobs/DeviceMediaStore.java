package com.raltarel.civetphone.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;

import org.robolectric.RuntimeEnvironment;

import selrano.config.AppConstant;

/**
 * Stand-in for the device's media store (the system's MediaProvider, authority "media"; the one
 * Robolectric brings lacks the size and modification columns the app's pickers query): the
 * pictures and videos a run puts on the device ({@link AppHarness#addMedia}), kept in an SQLite
 * table that the app's queries of files, images and videos run on, and the pictures the app saves there.
 */
public class DeviceMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, media_type INTEGER, mime_type TEXT, _size INTEGER, duration INTEGER)");
        return true;
    }

    /** content://media/external/file: every file; .../images/media: pictures; .../video/media: videos. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String kind = uri.getPathSegments().contains("images") ? "media_type = 1"
                : uri.getPathSegments().contains("video") ? "media_type = 3" : null;
        String where = kind == null ? selection : selection == null ? kind : kind + " AND (" + selection + ")";
        return db.query("files", projection, where, args, null, null, order);
    }

    /** A file the app adds by its folder under the shared storage (relative_path) is written there, as the system's store does. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        File file = null;
        if (folder != null) {
            values.remove(MediaStore.MediaColumns.RELATIVE_PATH);
            // the shared storage where the app's process found it (Robolectric gives each test a new one)
            file = new File(new File(AppConstant.externalStoragePath, folder), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        Uri item = ContentUris.withAppendedId(uri, db.insert("files", null, values));
        if (file != null) {
            File kept = file;
            kept.getParentFile().mkdirs();
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(kept);
                } catch (FileNotFoundException e) {
                    throw new UncheckedIOException(e);
                }
            });
        }
        return item;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, selection, args);
    }
}
