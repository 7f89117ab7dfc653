/*
 * Stand-in for the platform's telephony provider (content://telephony/carriers and its preferapn
 * row), a host program that is not rebuilt here: a plain SQLite-backed provider of the carriers
 * table with the columns the agent reads and writes. Tests register it with Robolectric under the
 * authority "telephony".
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class TelephonyProviderStandIn extends ContentProvider {
    private static final int CARRIERS = 1;
    private static final int PREFERRED_APN = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("telephony", "carriers", CARRIERS);
        MATCHER.addURI("telephony", "carriers/preferapn", PREFERRED_APN);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "telephony.db", null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numeric TEXT,"
                        + " mcc TEXT, mnc TEXT, apn TEXT, user TEXT, server TEXT, password TEXT, proxy TEXT, port TEXT,"
                        + " mmsproxy TEXT, mmsport TEXT, mmsc TEXT, authtype INTEGER DEFAULT -1, type TEXT,"
                        + " current INTEGER, protocol TEXT, roaming_protocol TEXT, bearer INTEGER DEFAULT 0,"
                        + " mvno_type TEXT, mvno_match_data TEXT)");
                db.execSQL("CREATE TABLE preferapn (apn_id INTEGER)");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        if (MATCHER.match(uri) == PREFERRED_APN) {
            return db.rawQuery("SELECT carriers.* FROM carriers JOIN preferapn ON carriers._id = preferapn.apn_id", null);
        }
        checkCarriers(uri);
        return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        checkCarriers(uri);
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert("carriers", null, values));
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        if (MATCHER.match(uri) == PREFERRED_APN) {
            db.delete("preferapn", null, null);
            return db.insert("preferapn", null, values) >= 0 ? 1 : 0;
        }
        checkCarriers(uri);
        return db.update("carriers", values, selection, selectionArgs);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        if (MATCHER.match(uri) == PREFERRED_APN) {
            return db.delete("preferapn", null, null);
        }
        checkCarriers(uri);
        return db.delete("carriers", selection, selectionArgs);
    }

    @Override
    public String getType(final Uri uri) {
        // Every URI gives null here; the platform's telephony provider answers with the MIME type
        // of carrier rows.
        return null;
    }

    private static void checkCarriers(final Uri uri) {
        // Only the bare carriers path matches, so a row URI such as carriers with an id appended
        // throws here, whereas the platform's telephony provider accepts it.
        if (MATCHER.match(uri) != CARRIERS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
