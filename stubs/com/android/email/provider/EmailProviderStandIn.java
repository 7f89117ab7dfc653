/*
 * Stand-in for the e-mail app's provider (com.android.email.provider, and the Gmail app's
 * com.google.android.gm.email.provider, which the agent addresses the same way), a host program
 * that is not rebuilt here: plain SQLite tables account, hostauth, policy and credential, each
 * reached as content://AUTHORITY/TABLE and content://AUTHORITY/TABLE/ID. Tests register it with
 * Robolectric under each authority.
 */
package com.android.email.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.google.common.collect.ObjectArrays;

import java.util.Arrays;
import java.util.List;

/**
 * Picks the table from the first path segment; with an id segment, as in account/5 with selection
 * emailAddress=?, the statement becomes _id=? AND (emailAddress=?) with arguments 5 and then the
 * caller's own.
 */
public class EmailProviderStandIn extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("account", "hostauth", "policy", "credential");

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "email.db", null, 1) {
            @Override
            public void onCreate(final SQLiteDatabase db) {
                db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, displayName TEXT,"
                        + " emailAddress TEXT, syncKey TEXT, syncLookback INTEGER, syncInterval INTEGER,"
                        + " hostAuthKeyRecv INTEGER, hostAuthKeySend INTEGER, flags INTEGER, senderName TEXT,"
                        + " ringtoneUri TEXT, protocolVersion TEXT, securitySyncKey TEXT, signature TEXT,"
                        + " policyKey INTEGER, pingDuration INTEGER, isDefault INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE hostauth (_id INTEGER PRIMARY KEY AUTOINCREMENT, protocol TEXT, address TEXT,"
                        + " port INTEGER, flags INTEGER, login TEXT, password TEXT, domain TEXT, certAlias TEXT,"
                        + " serverCert BLOB, credentialKey INTEGER)");
                db.execSQL("CREATE TABLE policy (_id INTEGER PRIMARY KEY AUTOINCREMENT, maxEmailLookback INTEGER,"
                        + " maxCalendarLookback INTEGER, dontAllowHtml INTEGER, dontAllowAttachments INTEGER,"
                        + " maxAttachmentSize INTEGER, maxTextTruncationSize INTEGER)");
                db.execSQL("CREATE TABLE credential (_id INTEGER PRIMARY KEY AUTOINCREMENT, provider TEXT,"
                        + " accessToken TEXT, refreshToken TEXT, expiration INTEGER)");
            }

            @Override
            public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            }
        };
        return true;
    }

    private static String table(final Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !TABLES.contains(segments.get(0)) || segments.size() > 2) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(0);
    }

    private static String where(final Uri uri, final String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        return selection == null ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] whereArgs(final Uri uri, final String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        return ObjectArrays.concat(String.valueOf(ContentUris.parseId(uri)), selectionArgs == null ? new String[0] : selectionArgs);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs,
                        final String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    /**
     * Null for every URI here, where the e-mail app's provider names a MIME type for the URIs it
     * serves.
     */
    @Override
    public String getType(final Uri uri) {
        return null;
    }
}
