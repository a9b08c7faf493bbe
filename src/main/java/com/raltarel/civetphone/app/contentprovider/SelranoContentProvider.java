/*
 * Exposes the logged-in user's chat database for reading through two URIs under AUTHORITY.
 * 'private' returns contacts joined with their vcard head_url and conference info; 'group' returns
 * rows with isprivate 0 joined with head_url. Each query first derives the per-login database name
 * from the server URL, opens it readable through DatabaseManager and ChatDatabaseHelper, then runs
 * raw SQL chosen by the URI match. Insert, update, delete and getType do nothing and return null
 * or 0.
 */
package com.raltarel.civetphone.app.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.tencent.wcdb.database.SQLiteDatabase;

import app.database.ChatDatabaseHelper;
import app.database.DatabaseManager;
import app.util.SelranoUtil;

public class SelranoContentProvider extends ContentProvider {
    public final static String TABLE_USER = "private";
    public final static String TABLE_GROUP = "group";
    public final static String AUTHORITY = "com.raltarel.civetphone.app.contentprovider";
    private final static int PRIVATE = 1;
    private final static int GROUP = 2;
    /**
     * Maps AUTHORITY/private to PRIVATE and AUTHORITY/group to GROUP; any other path is NO_MATCH,
     * for which query returns null.
     */
    public final static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    public DatabaseManager databaseManager;
    public ChatDatabaseHelper databaseHelper;
    public SQLiteDatabase database = null;
    static {
        URI_MATCHER.addURI(AUTHORITY, TABLE_USER, PRIVATE);
        URI_MATCHER.addURI(AUTHORITY, TABLE_GROUP, GROUP);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here, since the database depends on the current login and is opened in
        // each query.
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] selection, @Nullable String selection1, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // database name depends on the server environment
        String loginId = "";
        // The login id gets a prefix picked from the server URL: 'ite' if it contains qa in any
        // case, 'internal' if it matches the second substring, none otherwise. For login id abc on
        // a qa URL, the name passed on is iteabc.
        if(ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            loginId = "ite" + SelranoUtil.getLoginConfig(getContext()).getLoginId();
        } else if(ConfigProperty.resolveWsUrl().contains("10.134")) {
            loginId = "internal" + SelranoUtil.getLoginConfig(getContext()).getLoginId();
        } else {
            loginId = SelranoUtil.getLoginConfig(getContext()).getLoginId();
        }
        databaseManager = DatabaseManager.getInstance(getContext(), loginId);
        databaseHelper = databaseManager.createHelper();
        // The manager, helper and database are stored in the public fields and replaced on every
        // query.
        database = databaseHelper.getReadableDatabase();
        Cursor data = null;
        try {
            // The projection and selection string (selection, selection1) are ignored; only
            // selectionArgs and, for PRIVATE, sortOrder are used.
            switch (URI_MATCHER.match(uri)) {

                case PRIVATE: {
                    if (null != database) {
                        // The single ? is compared with ishidden, where contacts lacking a
                        // conf_info row count as 0, so selectionArgs must hold exactly one value.
                        // '0' keeps only rows whose ishidden is 0 or absent; '1' also admits
                        // ishidden 1.
                        String sql = "select a.*,b.head_url " +
                                " from contacter_info a left join vcard_info b on a.JID = b.JID " +
                                " left join conf_info c on a.JID = c.confId " +
                                " where a.isprivate = 1 and a.type='both' and a.pullback=1" +
                                " and (a.has_changed=0 or a.has_changed=3)" +
                                " and ifnull(c.ishidden,0) <= ?  ";
                        // sortOrder is appended to the SQL as written, so it must be a valid ORDER
                        // BY expression over these columns.
                        if (null != sortOrder) {
                            sql = sql + " order by " + sortOrder;
                        }
                        data = database.rawQuery(sql, selectionArgs);
                    }

                    break;
                }
                case GROUP: {
                    if (null != database) {
                        // This SQL has no placeholders and no ORDER BY, and sortOrder is not used
                        // for this URI.
                        String sql = "select a.*,b.head_url " +
                                " from contacter_info a left join vcard_info b on a.JID = b.JID " +
                                " where a.isprivate=0 and a.JID !='TBA' ";
                            data = database.rawQuery(sql, selectionArgs);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            // An error while matching or running the SQL is printed and turned into a null cursor,
            // the same result as an unmatched URI.
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        return 0;
    }
}
