/*
 * Changes an existing email account found by its address. It applies client-certificate and
 * account-setting changes through the base class hooks, saves the account when anything changed,
 * updates the contacts and calendar sync flags, and then schedules a sync. setHostAuthSettings
 * runs this sequence and broadcasts ACTION_EMAIL_MODIFY with an error code, which modifyAccount
 * turns into a boolean. When the client certificate changed, an Exchange folder sync runs at once,
 * before a delayed ContentResolver sync request is posted on the shared Handler. The apply*
 * overrides give this class's answers to the base class's account and credential hooks.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.google.common.base.Optional;

import java.io.SyncFailedException;
import java.security.cert.CertificateException;

import net.quaritor.mobicontrol.enterprise.cert.KeyChainManager;

class EmailAccountManager2 extends BaseEmailManager
{
    EmailAccountManager2(Context context, Handler handler, KeyChainManager keyChainManager)
    {
        super(context, handler, keyChainManager);
    }

    @Override
    public boolean modifyAccount(BaseEmailAccountInfo accountInfo) throws RemoteException
    {
        // A missing account is not created here: the method logs a warning and returns false
        // without any broadcast.
        Optional<Account> existingAccount = findAccount(accountInfo.emailAddress);
        if (existingAccount.isPresent())
        {
            int status = setHostAuthSettings(accountInfo, existingAccount.get());
            // Only NO_ERROR maps to true. Any error code from setHostAuthSettings gives false, and
            // that code has already been broadcast.
            return status == EmailErrorCode.NO_ERROR.getNativeError();
        }
        else
        {
            getLogger().warning(String.format("[%s][modifyAccount] Email account {%s} not existing!", getClass().getSimpleName(), accountInfo.emailAddress));
            return false;
        }
    }

    /**
     * Returns NO_ERROR after a full pass, or the code for a CertificateException or
     * SyncFailedException. The outcome is broadcast as ACTION_EMAIL_MODIFY, and a RemoteException
     * propagates to the caller.
     */
    private int setHostAuthSettings(BaseEmailAccountInfo accountInfo, Account emailAccount) throws RemoteException
    {
        getLogger().info(String.format("[%s][modifyAccountInternal] - begin", getClass().getSimpleName()));

        int result = EmailErrorCode.NO_ERROR.getNativeError();
        try
        {
            int certResult = updateClientCert(emailAccount, accountInfo);

            getLogger().warning(String.format("[%s][modifyAccountInternal] Continuing account updates ..", getClass().getSimpleName()));

            int settingsResult = validateAccountSettings(emailAccount, accountInfo);
            // The two results are summed as a change count. For example, certResult 1 and
            // settingsResult 0 give 1, so the account is saved, while 0 and 0 skip the save.
            int changeCount = certResult + settingsResult;
            if (changeCount > 0)
            {
                saveAccount(getContext(), emailAccount);
            }

            // Exchange accounts also get their settings applied through the policy key. For other
            // types, settingsResult is reused here.
            int policyResult = EmailUtils.isExchangeAccount(accountInfo)
                    ? updateAccountSettings(emailAccount.mPolicyKey, accountInfo)
                    : settingsResult;

            // Runs on every pass, whatever the change count.
            updateMiscSyncOptions(accountInfo);

            if (changeCount + policyResult > 0)
            {
                getLogger().info(String.format("[%s][modifyAccountInternal] ++ Requesting account sync now ..", getClass().getSimpleName()));
                // A folder resync is required only when the client certificate changed (certResult
                // > 0). Otherwise only the delayed ContentResolver sync is posted.
                startEmailAccountSync(emailAccount, accountInfo.accountType, certResult > 0);
            }

            // result is still NO_ERROR at this point, because the error cases leave through the
            // catch blocks below.
            Bundle bundle = EmailUtils.createResultBundle(accountInfo.emailAddress, accountInfo.accountType, result);
            EmailUtils.sendBundleBroadcast(getContext(), bundle, BaseEmailAccountInfo.ACTION_EMAIL_MODIFY);
        }
        catch (CertificateException e)
        {
            result = reportModifyError(accountInfo, EmailErrorCode.CLIENT_CERTIFICATE_ERROR, e);
        }
        catch (SyncFailedException e)
        {
            // This is reached, for example, when the immediate folder sync in
            // startEmailAccountSync fails, so the success broadcast above is skipped.
            result = reportModifyError(accountInfo, EmailErrorCode.FOLDER_SYNC_ERROR, e);
        }

        getLogger().info(String.format("[%s][modifyAccountInternal] - end", getClass().getSimpleName()));
        return result;
    }

    /**
     * Logs the exception and broadcasts the error code with the account's address and type. It
     * returns the same code, so modifyAccount reports false.
     */
    private int reportModifyError(BaseEmailAccountInfo accountInfo, EmailErrorCode errorCode, Exception e)
    {
        getLogger().warning(String.format("[%s][modifyAccountInternal] Exception: %s", getClass().getSimpleName(), e));
        Bundle bundle = EmailUtils.createResultBundle(accountInfo.emailAddress, accountInfo.accountType, errorCode.getNativeError());
        EmailUtils.sendBundleBroadcast(getContext(), bundle, BaseEmailAccountInfo.ACTION_EMAIL_MODIFY);
        return errorCode.getNativeError();
    }

    /**
     * When required, it runs the folder sync synchronously and then calls
     * killEmailBackgroundProcesses for the account type. Any failure there becomes a
     * SyncFailedException, and no delayed request is posted. Otherwise, or after success, a sync
     * request is posted to run 5000 ms later on the Handler.
     */
    private void startEmailAccountSync(Account emailAccount, final String accountType, boolean required) throws SyncFailedException
    {
        getLogger().info(String.format("[startEmailAccountSync] emailAddress=%s, isRequiredFolderReSync=%s", emailAccount.getEmailAddress(),
                required));

        if (required)
        {
            try
            {
                showToast("Performing folder SYNC ..");
                EmailSyncService service = new ExchangeSyncService(getContext(), emailAccount, getExchangeId());
                service.startFolderSync();
                EmailUtils.killEmailBackgroundProcesses(getContext(), accountType);
            }
            catch (Exception e)
            {
                getLogger().warning("[startEmailAccountSync] Exception: " + e);

                throw new SyncFailedException(e.getMessage());
            }
        }

        final String emailAddress = emailAccount.getEmailAddress();
        // Retries are switched off only when no folder resync was needed. A sync after a
        // certificate change may still be retried by the sync framework.
        final boolean doNotRetry = !required;
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                android.accounts.Account amAccount = new android.accounts.Account(emailAddress, accountType);

                Bundle extras = new Bundle(3);
                extras.putBoolean("force", true);
                extras.putBoolean("do_not_retry", doNotRetry);
                extras.putBoolean("expedited", true);

                showToast("Resetting Email SYNC option ..");
                // Cancelling first drops any pending or running sync for the account before the
                // forced, expedited request is made.
                ContentResolver.cancelSync(amAccount, EmailContent.AUTHORITY);
                ContentResolver.requestSync(amAccount, EmailContent.AUTHORITY, extras);
            }

        }, 5000L);
    }

    /**
     * getIsSyncable returns a positive value for syncable, 0 for not syncable and a negative value
     * for unknown, so unknown counts as off. For example, wanting contacts sync on an account that
     * reports -1 makes the values differ, which sets syncable to 1 and turns automatic sync on.
     * Nothing is written when the current state already matches.
     */
    @SuppressWarnings("deprecation")
    private void updateMiscSyncOptions(BaseEmailAccountInfo accountInfo)
    {
        android.accounts.Account amAccount = new android.accounts.Account(accountInfo.emailAddress, accountInfo.accountType);

        boolean contactsSyncable = ContentResolver.getIsSyncable(amAccount, "com.android.contacts") > 0;
        boolean calendarSyncable = ContentResolver.getIsSyncable(amAccount, "com.android.calendar") > 0;

        if (accountInfo.isSyncContacts != contactsSyncable)
        {
            getLogger().warning("[doUpdateMiscSyncOptions] >>> Contacts SYNC setting to " + accountInfo.isSyncContacts);
            ContentResolver.setIsSyncable(amAccount, "com.android.contacts", accountInfo.isSyncContacts ? 1 : 0);
            ContentResolver.setSyncAutomatically(amAccount, "com.android.contacts", accountInfo.isSyncContacts);
        }

        if (accountInfo.isSyncCalendar != calendarSyncable)
        {
            getLogger().warning("[doUpdateMiscSyncOptions] >>> Calendar SYNC setting to " + accountInfo.isSyncCalendar);
            ContentResolver.setIsSyncable(amAccount, "com.android.calendar", accountInfo.isSyncCalendar ? 1 : 0);
            ContentResolver.setSyncAutomatically(amAccount, "com.android.calendar", accountInfo.isSyncCalendar);
        }
    }

    /**
     * Copies the default flag and attaches an AccountManager account built from the address and
     * account type. NoLegacyEmailManager replaces this with a method that only logs.
     */
    @Override
    protected void applyAccountInfo(Account legacyAccount, BaseEmailAccountInfo accountInfo)
    {
        getLogger().config(String.format("[%s][updateLegacyAccountInfo] - begin", getClass().getSimpleName()));

        legacyAccount.mIsDefault = accountInfo.isDefault;
        legacyAccount.mAmAccount = new android.accounts.Account(accountInfo.emailAddress, accountInfo.accountType);

        getLogger().config(String.format("[%s][updateLegacyAccountInfo] - end", getClass().getSimpleName()));
    }

    /**
     * Writes the HostAuth's own current login and password back through setLogin, so nothing from
     * accountInfo reaches the EAS credentials in this class. GmailEmailManager clears the
     * credential before calling this.
     */
    @Override
    protected void applyEasAuthSettings(HostAuth hostAuth, EasEmailAccountInfo accountInfo)
    {
        hostAuth.setLogin(hostAuth.mLogin, hostAuth.mPassword);
    }

    /**
     * POP/IMAP credentials are left as they stand here. GmailEmailManager calls this first and
     * then sets its own user name.
     */
    @Override
    protected void applyPopImapAuthSettings(HostAuth hostAuth, PopImapEmailAccountInfo accountInfo)
    {
        // NOP
    }
}
