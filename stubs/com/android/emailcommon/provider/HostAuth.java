/*
 * Stand-in for the e-mail app's com.android.emailcommon.provider.HostAuth: how an account reaches
 * its incoming or outgoing server (protocol, host, port, security flags, login), a row of the
 * e-mail provider.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Keeps FLAG_AUTHENTICATE tied to whether a login is set: setLogin sets or clears it, and
 * setConnection replaces every other flag bit but keeps that one.
 */
public class HostAuth extends EmailContent {
    public static Uri CONTENT_URI = Uri.parse("content://com.android.email.provider/hostauth");

    public static final int FLAG_SSL = 0x01;
    public static final int FLAG_TLS = 0x02;
    public static final int FLAG_AUTHENTICATE = 0x04;
    public static final int FLAG_TRUST_ALL = 0x08;

    public String mProtocol;
    public String mAddress;
    public int mPort;
    public int mFlags;
    public String mLogin;
    public String mPassword;
    public String mDomain;
    public String mClientCertAlias;
    public byte[] mServerCert;
    public long mCredentialKey = -1;
    public transient Credential mCredential;

    public HostAuth() {
        mBaseUri = CONTENT_URI;
    }

    public static HostAuth restoreHostAuthWithId(final Context context, final long id) {
        return restoreFirst(context, new HostAuth(), ContentUris.withAppendedId(CONTENT_URI, id), null, null);
    }

    public boolean shouldUseSsl() {
        return (mFlags & (FLAG_SSL | FLAG_TLS)) != 0;
    }

    public boolean shouldTrustAllServerCerts() {
        return (mFlags & FLAG_TRUST_ALL) != 0;
    }

    public void setUserName(final String userName) {
        mLogin = userName;
    }

    public void setLogin(final String login, final String password) {
        mLogin = login;
        mPassword = password;
        if (TextUtils.isEmpty(login)) {
            mFlags &= ~FLAG_AUTHENTICATE;
        } else {
            mFlags |= FLAG_AUTHENTICATE;
        }
    }

    public void setConnection(final String protocol, final String address, final int port, final int flags) {
        setConnection(protocol, address, port, flags, null);
    }

    /**
     * No check on the flags here; the e-mail app's HostAuth throws IllegalArgumentException when
     * SSL and TLS are both set, or when a client certificate alias comes without either.
     */
    public void setConnection(final String protocol, final String address, final int port, final int flags,
                              final String clientCertAlias) {
        mProtocol = protocol;
        mAddress = address;
        mPort = port;
        mFlags = (mFlags & FLAG_AUTHENTICATE) | (flags & ~FLAG_AUTHENTICATE);
        mClientCertAlias = clientCertAlias;
    }

    public void removeCredential() {
        mCredential = null;
        mCredentialKey = -1;
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("protocol", mProtocol);
        values.put("address", mAddress);
        values.put("port", mPort);
        values.put("flags", mFlags);
        values.put("login", mLogin);
        values.put("password", mPassword);
        values.put("domain", mDomain);
        values.put("certAlias", mClientCertAlias);
        values.put("serverCert", mServerCert);
        values.put("credentialKey", mCredentialKey);
        return values;
    }

    @Override
    public void restore(final Cursor cursor) {
        mId = number(cursor, "_id");
        mProtocol = string(cursor, "protocol");
        mAddress = string(cursor, "address");
        mPort = integer(cursor, "port");
        mFlags = integer(cursor, "flags");
        mLogin = string(cursor, "login");
        mPassword = string(cursor, "password");
        mDomain = string(cursor, "domain");
        mClientCertAlias = string(cursor, "certAlias");
        mServerCert = cursor.getBlob(cursor.getColumnIndexOrThrow("serverCert"));
        mCredentialKey = number(cursor, "credentialKey");
    }

    @Override
    public String toString() {
        return "[protocol " + mProtocol + " " + mAddress + ":" + mPort + " flags=" + mFlags + " login=" + mLogin + "]";
    }
}
