/*
 * Stand-in for the e-mail app's com.android.emailcommon.provider.Policy: the security policy of
 * an account, a row of the e-mail provider.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Maps its lookback, HTML, attachment and truncation limits to the policy table; the two booleans
 * are stored as 0 or 1 and read back as true for any nonzero value.
 */
public class Policy extends EmailContent {
    public static Uri CONTENT_URI = Uri.parse("content://com.android.email.provider/policy");

    public int mMaxEmailLookback;
    public int mMaxCalendarLookback;
    public boolean mDontAllowHtml;
    public boolean mDontAllowAttachments;
    public int mMaxAttachmentSize;
    public int mMaxTextTruncationSize;

    public Policy() {
        mBaseUri = CONTENT_URI;
    }

    public static Policy restorePolicyWithId(final Context context, final long id) {
        return restoreFirst(context, new Policy(), ContentUris.withAppendedId(CONTENT_URI, id), null, null);
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("maxEmailLookback", mMaxEmailLookback);
        values.put("maxCalendarLookback", mMaxCalendarLookback);
        values.put("dontAllowHtml", mDontAllowHtml);
        values.put("dontAllowAttachments", mDontAllowAttachments);
        values.put("maxAttachmentSize", mMaxAttachmentSize);
        values.put("maxTextTruncationSize", mMaxTextTruncationSize);
        return values;
    }

    @Override
    public void restore(final Cursor cursor) {
        mId = number(cursor, "_id");
        mMaxEmailLookback = integer(cursor, "maxEmailLookback");
        mMaxCalendarLookback = integer(cursor, "maxCalendarLookback");
        mDontAllowHtml = integer(cursor, "dontAllowHtml") != 0;
        mDontAllowAttachments = integer(cursor, "dontAllowAttachments") != 0;
        mMaxAttachmentSize = integer(cursor, "maxAttachmentSize");
        mMaxTextTruncationSize = integer(cursor, "maxTextTruncationSize");
    }

    @Override
    public String toString() {
        return "Policy{id=" + mId + ", maxEmailLookback=" + mMaxEmailLookback + ", dontAllowHtml=" + mDontAllowHtml + '}';
    }
}
