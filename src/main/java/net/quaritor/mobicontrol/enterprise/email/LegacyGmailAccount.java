/*
 * Mirrors an existing email Account as a row for a separate mail content provider whose account
 * URI is set by initAccount. The constructor copies the source Account's fields and wraps its
 * receive and send HostAuth records, while toContentValues and restore map the fields to named
 * columns and fixed cursor positions. save queues the credential, host-auth and account inserts in
 * one applyBatch, so that later inserts can take the ids of earlier rows through back-references.
 * It then copies the generated ids back into the object. The constructor reads CONTENT_URI, so
 * initAccount is called first for rows to target this provider.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Slog;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;

public class LegacyGmailAccount extends EmailContent {
    public static final String TABLE_NAME = "Account";

    public String mDisplayName;

    public String mEmailAddress;

    public String mSyncKey;

    public int mSyncLookback;

    public int mSyncInterval;

    public long mHostAuthKeyRecv;

    public long mHostAuthKeySend;

    public int mFlags;

    public String mSenderName;

    public String mProtocolVersion;

    public String mSecuritySyncKey;

    public String mSignature;

    public long mPolicyKey;

    public long mPingDuration;

    private String ringtoneUri;

    public transient LegacyGmailHostAuth mHostAuthRecv;

    public transient LegacyGmailHostAuth mHostAuthSend;

    public static void initAccount() {
        // Overwrites the static CONTENT_URI that the constructor, restore and
        // getContentNotificationUri all read, so it takes effect only for objects created or
        // restored afterwards.
        CONTENT_URI = Uri.parse("content://com.google.android.gm.email.provider/account");
    }

    private static long parseIdFromUri(Uri u) {
        return Long.parseLong(u.getPathSegments().get(1));
    }

    @Override
    public ContentValues toContentValues() {
        // mId is not written, so the provider assigns the row id on insert.
        ContentValues values = new ContentValues();
        values.put("displayName", mDisplayName);
        values.put("emailAddress", mEmailAddress);
        values.put("syncKey", mSyncKey);
        values.put("syncLookback", mSyncLookback);
        values.put("syncInterval", mSyncInterval);
        // In save these host-auth keys are overridden by back-references when the matching host
        // auth is inserted in the same batch.
        values.put("hostAuthKeyRecv", mHostAuthKeyRecv);
        values.put("hostAuthKeySend", mHostAuthKeySend);
        values.put("flags", mFlags);
        values.put("senderName", mSenderName);
        values.put("ringtoneUri", ringtoneUri);
        values.put("protocolVersion", mProtocolVersion);
        values.put("securitySyncKey", mSecuritySyncKey);
        values.put("signature", mSignature);
        values.put("policyKey", mPolicyKey);
        values.put("pingDuration", mPingDuration);

        return values;
    }

    @Override
    public void restore(Cursor cursor) {
        // Column 0 is the id and columns 1 to 15 follow the same order as toContentValues, so the
        // query projection must list the columns in exactly that order.
        mId = cursor.getLong(0);
        mBaseUri = CONTENT_URI;

        mDisplayName = cursor.getString(1);
        mEmailAddress = cursor.getString(2);
        mSyncKey = cursor.getString(3);
        mSyncLookback = cursor.getInt(4);
        mSyncInterval = cursor.getInt(5);
        mHostAuthKeyRecv = cursor.getLong(6);
        mHostAuthKeySend = cursor.getLong(7);
        mFlags = cursor.getInt(8);
        mSenderName = cursor.getString(9);
        ringtoneUri = cursor.getString(10);
        mProtocolVersion = cursor.getString(11);
        mSecuritySyncKey = cursor.getString(12);
        mSignature = cursor.getString(13);
        mPolicyKey = cursor.getLong(14);
        mPingDuration = cursor.getLong(15);
    }

    @Override
    public String toString() {
        // Example: protocol "imap", display name "Work", email "a@b" and no sender gives
        // "[imap:Work:a@b:]". The protocol and its colon appear only when a receive host auth with
        // a protocol exists, while the other two colons are always written.
        StringBuilder s = new StringBuilder("[");
        if ((mHostAuthRecv != null) && (mHostAuthRecv.mProtocol != null)) {
            s.append(mHostAuthRecv.mProtocol);
            s.append(':');
        }
        if (mDisplayName != null) {
            s.append(mDisplayName);
        }
        s.append(':');
        if (mEmailAddress != null) {
            s.append(mEmailAddress);
        }
        s.append(':');
        if (mSenderName != null) {
            s.append(mSenderName);
        }

        s.append(']');
        return s.toString();
    }

    /**
     * The source Account's receive and send host auths are dereferenced by the LegacyGmailHostAuth
     * constructor, so both must be non-null.
     */
    public LegacyGmailAccount(Account account) {
        this.mBaseUri = CONTENT_URI;
        this.mDisplayName = account.mDisplayName;
        this.mEmailAddress = account.mEmailAddress;
        this.mSyncKey = account.mSyncKey;
        this.mSyncLookback = account.mSyncLookback;
        this.mSyncInterval = account.mSyncInterval;
        this.mHostAuthKeyRecv = account.mHostAuthKeyRecv;
        this.mHostAuthKeySend = account.mHostAuthKeySend;
        // Flags are set to this fixed value instead of being copied from the source account.
        this.mFlags = 2816;
        this.mSenderName = account.mSenderName;
        // The account uses the device's default notification sound.
        this.ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        this.mProtocolVersion = account.mProtocolVersion;
        this.mSecuritySyncKey = account.mSecuritySyncKey;
        this.mSignature = account.mSignature;
        this.mPolicyKey = account.mPolicyKey;
        this.mPingDuration = account.mPingDuration;

        this.mHostAuthRecv = new LegacyGmailHostAuth(account.mHostAuthRecv);
        this.mHostAuthSend = new LegacyGmailHostAuth(account.mHostAuthSend);
    }

    @Override
    protected Uri getContentNotificationUri() {
        return CONTENT_URI;
    }

    @Override
    public Uri save(Context context) {
        // Any object for which isSaved is already true is rejected, so each object inserts its
        // rows at most once.
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }

        // With neither host auth present, no related rows are needed and the superclass's single
        // insert is used.
        if ((mHostAuthRecv == null) && (mHostAuthSend == null)) {
            return super.save(context);
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // Each back-reference holds the index in ops of the insert whose result id it will use,
        // and -1 means that insert was not queued.
        int sendCredentialBackRef = -1;
        int accountBackRef = -1;
        int recvCredentialBackRef = -1;
        int recvHostAuthBackRef = -1;
        int sendHostAuthBackRef = -1;

        if (mHostAuthRecv != null) {
            if (mHostAuthRecv.mCredential != null) {
                // The index is taken before the add, so it equals the position that this
                // credential insert will occupy in ops and in the results.
                recvCredentialBackRef = ops.size();
                ops.add(ContentProviderOperation.newInsert(mHostAuthRecv.mCredential.mBaseUri)
                        .withValues(mHostAuthRecv.mCredential.toContentValues()).build());
            }

            recvHostAuthBackRef = ops.size();
            ContentProviderOperation.Builder b = ContentProviderOperation
                    .newInsert(mHostAuthRecv.mBaseUri);
            b.withValues(mHostAuthRecv.toContentValues());
            if (recvCredentialBackRef >= 0) {
                ContentValues cv = new ContentValues();
                // When the batch is applied, credentialKey is set to the id returned by the
                // operation at this index, replacing any value from toContentValues.
                cv.put("credentialKey", Integer.valueOf(recvCredentialBackRef));
                b.withValueBackReferences(cv);
            }
            ops.add(b.build());
        }

        if (mHostAuthSend != null) {
            if (mHostAuthSend.mCredential != null) {
                if ((mHostAuthRecv.mCredential != null)
                        && (mHostAuthRecv.mCredential.equals(mHostAuthSend.mCredential))) {
                    // When the send credential equals the receive credential, the existing insert
                    // is reused, so only one credential row is created and both host auths point
                    // at it.
                    sendCredentialBackRef = recvCredentialBackRef;
                } else {
                    sendCredentialBackRef = ops.size();
                    ops.add(ContentProviderOperation.newInsert(mHostAuthSend.mCredential.mBaseUri)
                            .withValues(mHostAuthSend.mCredential.toContentValues()).build());
                }
            }

            sendHostAuthBackRef = ops.size();
            ContentProviderOperation.Builder b = ContentProviderOperation
                    .newInsert(mHostAuthSend.mBaseUri);
            b.withValues(mHostAuthSend.toContentValues());
            if (sendCredentialBackRef >= 0) {
                ContentValues cv = new ContentValues();
                cv.put("credentialKey", Integer.valueOf(sendCredentialBackRef));
                b.withValueBackReferences(cv);
            }
            ops.add(b.build());
        }

        ContentValues cv = null;
        // Example with two distinct credentials: ops are 0 receive credential, 1 receive host
        // auth, 2 send credential, 3 send host auth, so hostAuthKeyRecv refers to result 1 and
        // hostAuthKeySend to result 3.
        if ((recvHostAuthBackRef >= 0) || (sendHostAuthBackRef >= 0)) {
            cv = new ContentValues();
            if (recvHostAuthBackRef >= 0) {
                cv.put("hostAuthKeyRecv", Integer.valueOf(recvHostAuthBackRef));
            }
            if (sendHostAuthBackRef >= 0) {
                cv.put("hostAuthKeySend", Integer.valueOf(sendHostAuthBackRef));
            }
        }
        // The account insert is added last, so every back-reference it uses points to an earlier
        // operation. In the example above it sits at index 4.
        accountBackRef = ops.size();
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(mBaseUri);
        b.withValues(toContentValues());
        if (cv != null) {
            b.withValueBackReferences(cv);
        }
        ops.add(b.build());
        try {
            // Results come back in the same order as ops, which is why the recorded indices select
            // the matching result.
            ContentProviderResult[] results = context.getContentResolver().applyBatch("com.google.android.gm.email.provider", ops);
            if (recvHostAuthBackRef >= 0) {
                // The generated ids are copied into both the key field and the host auth's own
                // mId, so the in-memory objects match the stored rows.
                mHostAuthKeyRecv = parseIdFromUri(results[recvHostAuthBackRef].uri);
                mHostAuthRecv.mId = mHostAuthKeyRecv;
            }
            if (sendHostAuthBackRef >= 0) {
                mHostAuthKeySend = parseIdFromUri(results[sendHostAuthBackRef].uri);
                mHostAuthSend.mId = mHostAuthKeySend;
            }
            Uri u = results[accountBackRef].uri;
            mId = parseIdFromUri(u);
            return u;
        } catch (RemoteException | OperationApplicationException e) {
            Slog.e("soti-mdm-service", "[LegacyGmailAccount][save] Saving the account failed, err=" + e);
        }
        // Reached when the batch fails. The ids stay unset, and the caller can tell from the null
        // return.
        return null;
    }
}
