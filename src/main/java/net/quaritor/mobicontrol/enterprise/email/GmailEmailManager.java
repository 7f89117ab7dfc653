/*
 * Specializes the no-legacy email manager for addresses whose lower-cased form contains gmail.com.
 * For those addresses, the generic email account type is switched to com.google and credentials
 * stored in the HostAuth are cleared. Saving goes through LegacyGmailAccount, and existence checks
 * and deletion use the Gmail provider's account table through queryAccountId. Every other address
 * falls through to the parent's behaviour.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.accounts.AccountManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;

import java.util.logging.Level;

import net.quaritor.mobicontrol.enterprise.cert.KeyChainManager;

@SuppressWarnings("deprecation")
class GmailEmailManager extends NoLegacyEmailManager
{
    /**
     * The Gmail provider's account URI, used for queries; row ids are appended to it for deletion.
     */
    private final static Uri GMAIL_ACCOUNT_URI = Uri.parse("content://com.google.android.gm.email.provider/account");

    GmailEmailManager(Context context, Handler handler, KeyChainManager keyChainManager)
    {
        super(context, handler, keyChainManager);
    }

    @Override
    protected void applyEasAuthSettings(HostAuth hostAuth, EasEmailAccountInfo accountInfo)
    {
        // removeCredential is called only when a password is present, and before the parent's
        // handling runs.
        if (!TextUtils.isEmpty(hostAuth.mPassword))
        {
            hostAuth.removeCredential();
        }
        super.applyEasAuthSettings(hostAuth, accountInfo);
    }

    /**
     * Unlike the EAS path, the parent runs first. Then the user name is forced to the email
     * address and any stored password is removed.
     */
    @Override
    protected void applyPopImapAuthSettings(HostAuth hostAuth, PopImapEmailAccountInfo accountInfo)
    {
        super.applyPopImapAuthSettings(hostAuth, accountInfo);
        hostAuth.setUserName(accountInfo.emailAddress);
        if (!TextUtils.isEmpty(hostAuth.mPassword))
        {
            hostAuth.removeCredential();
        }
    }

    @Override
    protected void verifyAuthorityService(BaseEmailAccountInfo account)
    {
        if ((ACCOUNT_TYPE_EMAIL.equals(account.accountType)) && (account.emailAddress.toLowerCase().contains("gmail.com")))
        {
            account.accountType = "com.google";
        }
        super.verifyAuthorityService(account);
    }

    @Override
    protected void saveAccount(Context context, Account legacyAccount)
    {
        if (legacyAccount.mEmailAddress.toLowerCase().contains("gmail.com"))
        {
            // Both init calls run before the wrapper is built, on every save of a matching
            // address.
            LegacyGmailHostAuth.initHostAuth();
            LegacyGmailAccount.initAccount();

            LegacyGmailAccount gmailAccount = new LegacyGmailAccount(legacyAccount);

            // An account that is already saved is updated in place from its full content values. A
            // new one first updates the receiving HostAuth's server certificate and is then saved.
            if (gmailAccount.isSaved())
            {
                ContentValues cv = gmailAccount.toContentValues();
                gmailAccount.update(getContext(), cv);
            }
            else
            {
                gmailAccount.mHostAuthRecv.updateServerCert(getContext());
                gmailAccount.save(getContext());
            }
        }
        else
        {
            super.saveAccount(context, legacyAccount);
        }
    }

    @Override
    public boolean isAccountAvailable(final String emailAddress, String accountType)
    {
        if ((ACCOUNT_TYPE_EMAIL.equals(accountType)) && (emailAddress.toLowerCase().contains("gmail.com")))
        {
            // queryAccountId returns -1 when no row matches or the query fails, so only a found id
            // counts as available.
            return queryAccountId(GMAIL_ACCOUNT_URI, emailAddress) >= 0L;
        }
        return super.isAccountAvailable(emailAddress, accountType);
    }

    @Override
    public void deleteAccount(String emailAddress, String accountType)
    {
        // This branch does not look at accountType, unlike isAccountAvailable.
        if (emailAddress.toLowerCase().contains("gmail.com"))
        {
            long id = queryAccountId(GMAIL_ACCOUNT_URI, emailAddress);
            if (id >= 0L)
            {
                try
                {
                    Uri uri = ContentUris.withAppendedId(GMAIL_ACCOUNT_URI, id);
                    getContext().getContentResolver().delete(uri, null, null);
                }
                catch (Exception e)
                {
                    getLogger().log(Level.WARNING, "Failed to delete account, err=" + e);
                }
            }
            // The com.google AccountManager entry is removed even when no provider row was found,
            // and NO_ERROR is broadcast either way.
            AccountManager am = AccountManager.get(getContext());
            am.removeAccount(new android.accounts.Account(emailAddress, "com.google"), null, null);

            Bundle result = EmailUtils.createResultBundle(emailAddress, accountType, EmailErrorCode.NO_ERROR.getNativeError());
            EmailUtils.sendBundleBroadcast(getContext(), result, BaseEmailAccountInfo.ACTION_EMAIL_DELETE);
        }
        else
        {
            super.deleteAccount(emailAddress, accountType);
        }
    }

    /**
     * Returns the id from the first row matching the address, or -1 when the cursor is null or
     * empty or the query throws. The cursor is closed in every case.
     */
    private long queryAccountId(Uri uri, String emailAddress)
    {
        Cursor cursor = null;
        try
        {
            cursor = getContext().getContentResolver().query(uri, EmailContent.ID_PROJECTION, "emailAddress=?", new String[] { emailAddress }, null);
            if ((cursor != null) && (cursor.moveToNext()))
            {
                return cursor.getLong(0);
            }
        }
        catch (Exception e)
        {
            getLogger().log(Level.WARNING, "Failed to read email account Id, err=" + e);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return -1L;
    }
}
