/*
 * Stand-in for the e-mail app's com.android.emailcommon.provider.Account: an e-mail account, a
 * row of the e-mail provider. save() also saves its two HostAuth rows and its Policy first and
 * keeps their keys.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Saving runs in order: policy, then the receiving and sending host rows, each with its new id
 * copied into the key field, and only then the account row carrying those keys; loading fills the
 * fields but leaves the linked objects unset until getOrCreateHostAuthRecv or Send is called.
 */
public class Account extends EmailContent {
    public static Uri CONTENT_URI = Uri.parse("content://com.android.email.provider/account");

    private static final int FLAGS_DELETE_POLICY_MASK = 0x0c;
    private static final int FLAGS_DELETE_POLICY_SHIFT = 2;

    public String mDisplayName;
    public String mEmailAddress;
    public String mSyncKey;
    public int mSyncLookback;
    public int mSyncInterval;
    public long mHostAuthKeyRecv;
    public long mHostAuthKeySend;
    public int mFlags;
    public boolean mIsDefault;
    public String mSenderName;
    public String mProtocolVersion;
    public String mSecuritySyncKey;
    public String mSignature;
    public long mPolicyKey;
    public long mPingDuration;
    public transient HostAuth mHostAuthRecv;
    public transient HostAuth mHostAuthSend;
    public transient Policy mPolicy;
    public transient android.accounts.Account mAmAccount;

    public Account() {
        mBaseUri = CONTENT_URI;
    }

    public static Account restoreAccountWithId(final Context context, final long id) {
        return restoreFirst(context, new Account(), ContentUris.withAppendedId(CONTENT_URI, id), null, null);
    }

    public static Account restoreAccountWithAddress(final Context context, final String emailAddress) {
        return restoreFirst(context, new Account(), CONTENT_URI, "emailAddress=?", new String[] {emailAddress});
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(final String displayName) {
        mDisplayName = displayName;
    }

    public String getEmailAddress() {
        return mEmailAddress;
    }

    public String getSenderName() {
        return mSenderName;
    }

    public void setSenderName(final String senderName) {
        mSenderName = senderName;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(final String signature) {
        mSignature = signature;
    }

    public int getSyncInterval() {
        return mSyncInterval;
    }

    public void setSyncInterval(final int minutes) {
        mSyncInterval = minutes;
    }

    public int getSyncLookback() {
        return mSyncLookback;
    }

    public void setSyncLookback(final int value) {
        mSyncLookback = value;
    }

    public int getFlags() {
        return mFlags;
    }

    public void setDeletePolicy(final int policy) {
        mFlags = (mFlags & ~FLAGS_DELETE_POLICY_MASK) | ((policy << FLAGS_DELETE_POLICY_SHIFT) & FLAGS_DELETE_POLICY_MASK);
    }

    public HostAuth getOrCreateHostAuthRecv(final Context context) {
        if (mHostAuthRecv == null) {
            mHostAuthRecv = mHostAuthKeyRecv > 0 ? HostAuth.restoreHostAuthWithId(context, mHostAuthKeyRecv) : new HostAuth();
        }
        return mHostAuthRecv;
    }

    public HostAuth getOrCreateHostAuthSend(final Context context) {
        if (mHostAuthSend == null) {
            mHostAuthSend = mHostAuthKeySend > 0 ? HostAuth.restoreHostAuthWithId(context, mHostAuthKeySend) : new HostAuth();
        }
        return mHostAuthSend;
    }

    /**
     * Each row goes in by its own insert here; the e-mail app's Account.save sends account, host
     * and policy rows as one batch, so here a failure partway leaves the earlier rows saved.
     */
    @Override
    public Uri save(final Context context) {
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        if (mPolicy != null) {
            mPolicy.save(context);
            mPolicyKey = mPolicy.mId;
        }
        if (mHostAuthRecv != null) {
            mHostAuthRecv.save(context);
            mHostAuthKeyRecv = mHostAuthRecv.mId;
        }
        if (mHostAuthSend != null) {
            mHostAuthSend.save(context);
            mHostAuthKeySend = mHostAuthSend.mId;
        }
        return super.save(context);
    }

    @Override
    public ContentValues toContentValues() {
        final ContentValues values = new ContentValues();
        values.put("displayName", mDisplayName);
        values.put("emailAddress", mEmailAddress);
        values.put("syncKey", mSyncKey);
        values.put("syncLookback", mSyncLookback);
        values.put("syncInterval", mSyncInterval);
        values.put("hostAuthKeyRecv", mHostAuthKeyRecv);
        values.put("hostAuthKeySend", mHostAuthKeySend);
        values.put("flags", mFlags);
        values.put("isDefault", mIsDefault);
        values.put("senderName", mSenderName);
        values.put("protocolVersion", mProtocolVersion);
        values.put("securitySyncKey", mSecuritySyncKey);
        values.put("signature", mSignature);
        values.put("policyKey", mPolicyKey);
        values.put("pingDuration", mPingDuration);
        return values;
    }

    @Override
    public void restore(final Cursor cursor) {
        mId = number(cursor, "_id");
        mDisplayName = string(cursor, "displayName");
        mEmailAddress = string(cursor, "emailAddress");
        mSyncKey = string(cursor, "syncKey");
        mSyncLookback = integer(cursor, "syncLookback");
        mSyncInterval = integer(cursor, "syncInterval");
        mHostAuthKeyRecv = number(cursor, "hostAuthKeyRecv");
        mHostAuthKeySend = number(cursor, "hostAuthKeySend");
        mFlags = integer(cursor, "flags");
        mIsDefault = integer(cursor, "isDefault") != 0;
        mSenderName = string(cursor, "senderName");
        mProtocolVersion = string(cursor, "protocolVersion");
        mSecuritySyncKey = string(cursor, "securitySyncKey");
        mSignature = string(cursor, "signature");
        mPolicyKey = number(cursor, "policyKey");
        mPingDuration = number(cursor, "pingDuration");
    }
}
