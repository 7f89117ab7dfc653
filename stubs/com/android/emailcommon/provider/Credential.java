/*
 * Stand-in for the e-mail app's com.android.emailcommon.provider.Credential: the OAuth tokens of
 * a host's login, a row of the e-mail provider.
 */
package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Objects;

/**
 * Maps its four token fields to the credential table's columns both ways; two credentials are
 * equal when provider, both tokens and expiration match, whatever their ids.
 */
public class Credential extends EmailContent {
    public static Uri CONTENT_URI = Uri.parse("content://com.android.email.provider/credential");

    public String mProviderId;
    public String mAccessToken;
    public String mRefreshToken;
    public long mExpiration;

    public Credential() {
        mBaseUri = CONTENT_URI;
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("provider", mProviderId);
        values.put("accessToken", mAccessToken);
        values.put("refreshToken", mRefreshToken);
        values.put("expiration", mExpiration);
        return values;
    }

    @Override
    public void restore(final Cursor cursor) {
        mId = number(cursor, "_id");
        mProviderId = string(cursor, "provider");
        mAccessToken = string(cursor, "accessToken");
        mRefreshToken = string(cursor, "refreshToken");
        mExpiration = number(cursor, "expiration");
    }

    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof Credential)) {
            return false;
        }
        final Credential that = (Credential) o;
        return Objects.equals(mProviderId, that.mProviderId) && Objects.equals(mAccessToken, that.mAccessToken)
                && Objects.equals(mRefreshToken, that.mRefreshToken) && mExpiration == that.mExpiration;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mProviderId, mAccessToken, mRefreshToken, mExpiration);
    }
}
