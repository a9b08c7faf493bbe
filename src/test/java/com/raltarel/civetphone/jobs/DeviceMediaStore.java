package com.raltarel.civetphone.jobs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's media store (the system's MediaProvider, authority "media"; the one
 * Robolectric brings lacks the size and modification columns the app's pickers query): the
 * pictures and videos a run puts on the device ({@link AppHarness#addMedia}), kept in an SQLite
 * table that the app's queries of files, images and videos run on.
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

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("files", null, values));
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
