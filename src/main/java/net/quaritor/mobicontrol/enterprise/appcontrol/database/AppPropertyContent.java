/*
 * Exposes the single AppProperty table of AppPropertyDBHelper as a content provider, so callers
 * such as AppPropertyDBUtils reach it through a ContentResolver instead of holding the database
 * themselves. One static matcher routes two URI shapes: the collection path, meaning all rows, and
 * the collection path plus a numeric id, meaning one row. Every write notifies observers of the
 * URI it was called with. Query registers the returned cursor on its URI, so cursors opened on
 * that URI hear about later changes.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class AppPropertyContent extends ContentProvider {

    static final String AUTHORITY = "net.quaritor.mobicontrol.enterprise.provider.AppProperty";
    private static final String BASE_PATH = "AppProperties";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

    // Constants to identify an ID uri, or a whole row uri to the matcher
    private static final int URI_ID_PROPERTIES = 1000;
    private static final int URI_ID_PROPERTY = 2000;

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/AppProperties";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/AppProperty";

    /**
     * Unknown URIs match NO_MATCH (-1), which each switch below sends to its default branch.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sUriMatcher.addURI(AUTHORITY, BASE_PATH, URI_ID_PROPERTIES);
        // '#' matches only a numeric segment, so AppProperties/5 gives URI_ID_PROPERTY while
        // AppProperties/abc matches nothing.
        sUriMatcher.addURI(AUTHORITY, BASE_PATH + "/#", URI_ID_PROPERTY);
    }

    private AppPropertyDBHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; each operation's getWritableDatabase
        // call opens it on first use.
        databaseHelper = new AppPropertyDBHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection,  String[] selectionArgs) {
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsDeleted;
        String id;
        switch (sUriMatcher.match(uri)) {
            // On the collection URI the caller's selection is the only filter, so a null selection
            // deletes every row.
            case URI_ID_PROPERTIES:
                rowsDeleted = sqlDB.delete(AppPropertyDBHelper.TABLE, selection, selectionArgs);
                break;
            case URI_ID_PROPERTY:
                id = uri.getLastPathSegment();
                // For a single-row URI the id from the last path segment is ANDed with any caller
                // selection, e.g. AppProperties/7 with "status = ?" becomes "_id=7 AND status =
                // ?".
                if (TextUtils.isEmpty(selection)) {
                    rowsDeleted = sqlDB.delete(AppPropertyDBHelper.TABLE, AppPropertyDBHelper.COLUMN_ID + "=" + id, null);
                } else {
                    rowsDeleted = sqlDB.delete(AppPropertyDBHelper.TABLE, AppPropertyDBHelper.COLUMN_ID + "=" + id + " AND " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Unmatched URIs return null here rather than throwing, unlike the other operations.
        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                type = CONTENT_TYPE;
                break;
            case URI_ID_PROPERTY:
                type = CONTENT_ITEM_TYPE;
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        long id;
        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                // SQLiteDatabase.insert returns -1 on failure, and that value still ends up in the
                // returned URI.
                id = sqlDB.insert(AppPropertyDBHelper.TABLE, null, values);
                break;
            // Single-row URIs fall through to default, so inserts are accepted only on the
            // collection URI.
            case URI_ID_PROPERTY:
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        // The result is the bare path plus row id, e.g. AppProperties/12, without the scheme and
        // authority that CONTENT_URI carries.
        return Uri.parse(BASE_PATH + "/" + id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,  String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(AppPropertyDBHelper.TABLE);

        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                break;
            case URI_ID_PROPERTY:
                // Adding the ID to the original query
                queryBuilder.appendWhere(AppPropertyDBHelper.COLUMN_ID + "=" + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // The builder ANDs the appended id clause with the caller's selection; grouping and having
        // are always null.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering on the request URI lets the notifyChange calls in delete, insert and update
        // reach this cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        int rowsUpdated;
        String id;
        switch (sUriMatcher.match(uri)) {
            case URI_ID_PROPERTIES:
                // As with delete, the collection URI filters by the caller's selection alone; only
                // the columns present in values change.
                rowsUpdated = db.update(AppPropertyDBHelper.TABLE, values, selection, selectionArgs);
                break;
            case URI_ID_PROPERTY:
                // The id and selection are combined exactly as in delete.
                id = uri.getLastPathSegment();
                if (TextUtils.isEmpty(selection)) {
                    rowsUpdated = db.update(AppPropertyDBHelper.TABLE, values, AppPropertyDBHelper.COLUMN_ID + "=" + id, null);
                } else {
                    rowsUpdated = db.update(AppPropertyDBHelper.TABLE, values, AppPropertyDBHelper.COLUMN_ID + "=" + id + " AND " + selection, selectionArgs);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Observers are notified even when zero rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
