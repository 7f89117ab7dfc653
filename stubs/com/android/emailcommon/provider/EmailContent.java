/*
 * Stand-in for the e-mail app's com.android.emailcommon.provider.EmailContent: a row of the
 * e-mail provider. save() inserts toContentValues() at the row's content URI and keeps the new
 * id, update() writes the given values to the saved row.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Subclasses give the column mapping; save inserts once and takes the id from the returned URI's
 * second segment, and update works on that id; init rewrites the authority and every subclass URI,
 * so rows built before it keep the old base URI.
 */
public abstract class EmailContent {
    public static final String[] ID_PROJECTION = {"_id"};
    public static final long NOT_SAVED = -1;

    public static String AUTHORITY = "com.android.email.provider";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public Uri mBaseUri;
    public long mId = NOT_SAVED;

    /** Points the content URIs at the provider of the given e-mail package. */
    public static synchronized void init(final Context context, final String emailPackageName) {
        AUTHORITY = emailPackageName + ".provider";
        CONTENT_URI = Uri.parse("content://" + AUTHORITY);
        Account.CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/account");
        HostAuth.CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/hostauth");
        Policy.CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/policy");
        Credential.CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/credential");
    }

    public abstract ContentValues toContentValues();

    public abstract void restore(Cursor cursor);

    protected Uri getContentNotificationUri() {
        return null;
    }

    public boolean isSaved() {
        return mId != NOT_SAVED;
    }

    public Uri save(final Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        final Uri uri = context.getContentResolver().insert(mBaseUri, toContentValues());
        mId = Long.parseLong(uri.getPathSegments().get(1));
        return uri;
    }

    public int update(final Context context, final ContentValues values) {
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        return context.getContentResolver().update(ContentUris.withAppendedId(mBaseUri, mId), values, null, null);
    }

    /** The first row of the query at uri, restored into content, or null. */
    static <T extends EmailContent> T restoreFirst(final Context context, final T content, final Uri uri,
                                                   final String selection, final String[] selectionArgs) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            content.restore(cursor);
            return content;
        }
    }

    static String string(final Cursor cursor, final String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    static int integer(final Cursor cursor, final String column) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    static long number(final Cursor cursor, final String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
