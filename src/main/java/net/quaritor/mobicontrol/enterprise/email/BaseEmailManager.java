/*
 * Creates, validates, updates and deletes native email accounts by working with the platform email
 * provider and its Exchange, IMAP and POP3 services. Construction starts provider initialisation
 * on a separate thread and posts service start-ups to the handler. createAccount builds an Account
 * with receive and send HostAuth records, saves it and validates it, then a callback either
 * deletes the account and broadcasts the error or requests device admin and opens a setup
 * activity. updateClientCert reapplies host settings for a new certificate alias and revalidates,
 * storing the alias only on success. Subclasses fill in protocol-specific details through three
 * abstract hooks, and every toast and service start runs on the shared handler.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.emailcommon.Device;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.exchange.Eas;
import com.google.common.base.Optional;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.AdbLogTag;
import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.enterprise.cert.KeyChainManager;
import net.quaritor.mobicontrol.utils.SotiDeviceAdminUtils;

/**
 * Base abstract implementation of EmailAccountManager.
 */
abstract class BaseEmailManager implements EmailAccountManager {

    /**
     * Used for provider queries and updates, service and activity starts, broadcasts and package
     * lookups.
     */
    private final Context context;
    private final KeyChainManager keyChainManager;
    private final Logger logger;
    /**
     * Every toast, service start and the delayed email-app launch is posted here, so they run in
     * posting order on the handler's thread.
     */
    private final Handler handler;
    /**
     * Null while unregistered; registerReceiver and unregisterReceiver use null as the marker, so
     * calling either twice in a row does nothing the second time.
     */
    private EmailBroadcastReceiver receiver;

    /**
     * @param handler
     *            to be used for running async operations
     */
    BaseEmailManager(Context context, Handler handler, KeyChainManager keyChainManager) {
        this.context = context;
        this.handler = handler;
        this.keyChainManager = keyChainManager;
        this.logger = AdbLogTag.getLogger(context, "soti-mdm-service");

        // Runs during construction, after the fields it reads are assigned; moving it above these
        // assignments would hand null values to the started thread and the posted runnable.
        initialize();
    }

    private void initAuthorityAndProvider() {
        // Provider initialisation runs on its own thread so the constructor does not block; the
        // thread is not joined, so it may still be running when the first account calls arrive.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getLogger().log(Level.INFO, ">>> Initializing authority and provider ..");
                EmailContent.init(getContext(), "com.android.email");
            }
        }).start();
    }

    /**
     * @param account
     * @param emailAccountInfo
     * @return 1 if the client certificate was updated, 0 otherwise
     */
    int updateClientCert(Account account, BaseEmailAccountInfo emailAccountInfo) throws CertificateException {
        // Returns 1 only when all of these hold: Exchange account, receive HostAuth key not
        // negative, secure SSL on, a non-empty new alias that differs from the stored one, and
        // revalidation passes. A failed revalidation throws instead, and every other case returns
        // 0.
        logger.config("[doClientCertUpdate] - begin");

        int updateResult = 0;
        if (EmailUtils.isExchangeAccount(emailAccountInfo) && account.mHostAuthKeyRecv >= 0) {
            // The cast relies on isExchangeAccount having been true for this same object.
            final EasEmailAccountInfo easAccountInfo = (EasEmailAccountInfo) emailAccountInfo;
            if (easAccountInfo.useSecureSSL) {
                // Both records are reloaded from the provider by their stored ids, so the
                // comparison below uses the persisted alias, not any in-memory value.
                final HostAuth hostAuth = HostAuth.restoreHostAuthWithId(getContext(), account.mHostAuthKeyRecv);
                final HostAuth hostAuthSend = HostAuth.restoreHostAuthWithId(getContext(), account.mHostAuthKeySend);

                if (!TextUtils.isEmpty(easAccountInfo.clientCertAlias)) {
                    logger.info(String.format("[doClientCertUpdate] oldClientCertAlias = %s," + "newClientCertAlias = %s ", hostAuth.mClientCertAlias, easAccountInfo.clientCertAlias));
                    // The comparison ignores case, so a stored alias "cert1" and a new alias
                    // "CERT1" count as unchanged and the method returns 0.
                    if (!easAccountInfo.clientCertAlias.equalsIgnoreCase(hostAuth.mClientCertAlias)) {
                        // Rewrites both records in memory and attaches them to the account, so
                        // checkAccountSettings reads the new alias from account.mHostAuthRecv and
                        // grants access to it.
                        applyHostAuthSettings(easAccountInfo, account, hostAuth, hostAuthSend);

                        showToast("Re-authenticating using the new SSL certificate ..");
                        // CertUpdateCallback has already broadcast the modify error or stored the
                        // new alias before this returns.
                        if (!checkAccountSettings(account, emailAccountInfo.accountType, new CertUpdateCallback())) {
                            final String errMsg = "Failed to authenticate with the provided client certificate";
                            Log.wtf("soti-mdm-service", "+++ There was a problem with the client certificate provided!");

                            // Thrown after the failure broadcast, so callers get both the
                            // broadcast and the exception.
                            throw new CertificateException(errMsg);
                        }

                        updateResult = 1;
                    }
                }
            }
        }

        logger.config("[doClientCertUpdate] - end");

        return updateResult;
    }

    /**
     * @param account
     * @param emailAccountInfo
     * @return
     */
    int validateAccountSettings(final Account account, final BaseEmailAccountInfo emailAccountInfo) {
        int validateResult;

        // validate new settings
        final EmailAccountUpdater updater = new EmailAccountUpdater(context, emailAccountInfo, logger);
        // The updater's result is returned unchanged; this class attaches no meaning of its own to
        // the value.
        validateResult = updater.updateAccount(account);

        return validateResult;
    }

    private void initialize() {
        initAuthorityAndProvider();

        // The posted runnable only posts three more runnables through startProtocolService, so the
        // services actually start on later handler turns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                startProtocolService(SCHEME_EAS);
                startProtocolService(SCHEME_IMAP);
                startProtocolService(SCHEME_POP3);
            }
        });
    }

    /*
     * @see net.quaritor.mobicontrol.enterprise.email.EmailAccountManager#registerReceiver()
     */
    @Override
    public void registerReceiver() {
        if (null == receiver) {
            receiver = new EmailBroadcastReceiver();
            // Only the create action is filtered; onReceive further narrows this to successful
            // Exchange results.
            final IntentFilter intentFilter = new IntentFilter(BaseEmailAccountInfo.ACTION_EMAIL_CREATE);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /*
     * @see net.quaritor.mobicontrol.enterprise.email.EmailAccountManager#unregisterReceiver()
     */
    @Override
    public void unregisterReceiver() {
        if (null != receiver) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets a later registerReceiver build and register a fresh
            // receiver.
            receiver = null;
        }
    }

    /*
     * @see net.quaritor.mobicontrol.enterprise.email.EmailAccountManager#getAccountsCount()
     */
    @Override
    public int getAccountsCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            // Only the id column is fetched because only the row count is used.
            cursor = context.getContentResolver().query(Account.CONTENT_URI, EmailContent.ID_PROJECTION, null, null, null);
            if (null == cursor) {
                // A null cursor and any exception both give 0; the finally block closes the cursor
                // on every path, the early return included.
                return 0;
            }

            count = cursor.getCount();
        } catch (Exception ex) {
            logger.config("[getAccountsCount] Exception: " + ex);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return count;
    }

    /*
     * @see net.quaritor.mobicontrol.enterprise.email.EmailAccountManager#getNativeAccountId(java.lang.String)
     */
    @Override
    public long getNativeAccountId(final String emailAddr) {
        final Account account = Account.restoreAccountWithAddress(context, emailAddr);
        // Looks up by address only, unlike findAccount, and -1 means no matching account.
        return (account == null) ? -1 : account.mId;
    }

    /*
     * @see net.quaritor.mobicontrol.enterprise.email.EmailAccountManager#isAccountAvailable(java.lang.String, java.lang.String)
     */
    @Override
    public boolean isAccountAvailable(String accountAddress, String accountType) {
        // accountType is not used; the lookup goes through findAccount, so a numeric id string
        // also works here.
        final Optional<Account> account = findAccount(accountAddress);
        return account.isPresent();
    }

    /*
     * @see net.quaritor.mobicontrol.enterprise.email.EmailAccountManager#createAccount(net.quaritor.mobicontrol.enterprise.email.BaseEmailAccountInfo)
     */
    @Override
    public boolean createAccount(BaseEmailAccountInfo emailAccountInfo) throws RemoteException {
        // Start underlying Email service
        final String protocol = EmailUtils.isExchangeAccount(emailAccountInfo) ? SCHEME_EAS : SCHEME_IMAP;
        // Every non-Exchange account, POP3 included, starts the IMAP service here; the start is
        // posted, so it need not have run before the availability check that follows.
        startProtocolService(protocol);

        // Verify underlying service availability
        verifyAuthorityService(emailAccountInfo);

        // The toast text is logged every time; it appears on screen only in debuggable builds.
        showToast(String.format("Creating %s account ..", emailAccountInfo.displayName));
        final Optional<Account> accountReference = createAccountInternal(emailAccountInfo);
        // Short-circuits: validation and its callback run only when the account was created and
        // saved, and true needs the final validation code to be a non-failure.
        return accountReference.isPresent() && checkAccountSettings(accountReference.get(), emailAccountInfo.accountType, new AccountCreationCallback(emailAccountInfo));
    }

    /**
     * @param account
     * @param accountType
     * @param callback
     */
    private boolean checkAccountSettings(final Account account, final String accountType, AccountSettingsCallback callback) {
        // The callback gets the last validation code and protocol on every path, so deleting a
        // failed account or starting setup happens before the boolean returns.
        logger.config("[doCheckAccountSettings] - begin");

        int errCode = EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError();

        // configure host auth certificate
        final HostAuth hostAuth = account.mHostAuthRecv;
        // The alias is read from the in-memory receive record that applyHostAuthSettings put on
        // the account, not from the provider.
        final String newClientCertAlias = hostAuth.mClientCertAlias;

        // set client cert grant
        if (hostAuth.shouldUseSsl() && !TextUtils.isEmpty(newClientCertAlias)) {
            // The grant comes before validation so the Exchange package and this app can use the
            // key during the SSL handshake; the grant's own result is not checked.
            setCertGrant(newClientCertAlias, true);
        }

        showToast(String.format("Validating %s account ..", account.getDisplayName()));

        // validate account
        Bundle validateResultBundle = validateAccount(account);
        // A bundle without the result key counts as UNSPECIFIED_EXCEPTION.
        errCode = validateResultBundle.getInt("validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());
        // After an authentication failure, one retry uses the email address as user name on both
        // records in memory; only a NO_ERROR retry writes that login to the provider, and any
        // other outcome leaves the stored login unchanged.
        if (errCode == EmailErrorCode.AUTHENTICATION_FAILED.getNativeError()) {
            // set account username to emailAddress and validate again
            final String emailAddress = account.getEmailAddress();
            account.mHostAuthRecv.setUserName(emailAddress);
            account.mHostAuthSend.setUserName(emailAddress);

            validateResultBundle = validateAccount(account);

            // reset account settings if succeeded
            errCode = validateResultBundle.getInt("validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());
            if (errCode == EmailErrorCode.NO_ERROR.getNativeError()) {
                updateLogin(account.mHostAuthRecv, emailAddress);
                updateLogin(account.mHostAuthSend, emailAddress);
            }
        }

        // Defaults to "2.5" when the validator reported no protocol version, so the callback
        // always gets a non-empty protocol.
        final String protocol = validateResultBundle.getString("validate_protocol_version", "2.5");
        callback.onAccountSettingsCompleted(account, accountType, errCode, protocol);

        logger.config("[doCheckAccountSettings] - end");

        return !EmailUtils.isFailureCode(errCode);
    }

    /**
     * @param account
     * @return
     */
    private Bundle validateAccount(final Account account) {
        // The bundle starts empty and the sync service fills it in; EAS is matched without regard
        // to case on the receive record's protocol.
        final Bundle validateResult = new Bundle();
        try {
            if (SCHEME_EAS.equalsIgnoreCase(account.mHostAuthRecv.mProtocol)) {
                // getExchangeId yields "" when the device id cannot be read, and validation still
                // proceeds with that value.
                new ExchangeSyncService(context, account, getExchangeId()).validateAccount(validateResult);
            } else {
                // check for incoming/outgoing accounts
                new NoOpEmailSyncService().validateAccount(validateResult);
            }
        } catch (final Exception ex) {
            logger.log(Level.SEVERE, "Failed validating email account, err: ", ex);
            // A 200 may already have recorded success before the check failed; a refusal keeps its code.
            if (validateResult.getInt("validate_result_code") == EmailErrorCode.NO_ERROR.getNativeError()) {
                // Only a stored NO_ERROR code is replaced, so a failure code written before the
                // exception still reaches the caller.
                validateResult.putInt("validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());
            }
        } finally {
            // The finally block logs the bundle on every path, after a caught exception too.
            logger.log(Level.FINE, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            logger.log(Level.INFO, "Result of HostAuth validation: " + validateResult);
            logger.log(Level.FINE, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        }

        return validateResult;
    }

    /**
     * @param hostAuth
     * @param username
     */
    private void updateLogin(final HostAuth hostAuth, final String username) {
        // Only the login column of that HostAuth row is written; other columns keep their stored
        // values.
        final ContentValues cv = new ContentValues();
        cv.put("login", username);

        hostAuth.update(context, cv);
    }

    /**
     * @param emailAccountInfo
     */
    protected void verifyAuthorityService(BaseEmailAccountInfo emailAccountInfo) {
        // Check required underlying Exchange service
        if (EmailUtils.isExchangeAccount(emailAccountInfo) && !isServiceAvailable(SCHEME_EAS)) {
            // Only Exchange accounts are checked, and only for the Exchange package being
            // installed; as a side effect isServiceAvailable posts another service start when the
            // package is found.
            logger.log(Level.FINE, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
            logger.log(Level.SEVERE, "[verifyAuthorityService] **** Underlying service not found - bailing out!!!");
            logger.log(Level.FINE, "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");

            // This unchecked exception leaves createAccount before any account is created.
            throw new RuntimeException("Underlying service is not available!");
        }
    }

    /**
     * @param emailAccountInfo
     */
    protected void configAndroidAccount(BaseEmailAccountInfo emailAccountInfo) {
        // build the intent for Email app setup activity
        final Bundle bundle = new Bundle();
        // The setup activity reads the account info back from this Parcelable extra under the
        // "accountInfo" key.
        bundle.putParcelable("accountInfo", emailAccountInfo);

        Intent emailSetupIntent = new Intent();
        // The target is this app's own EmailSetupActivity, addressed by explicit component.
        emailSetupIntent.setComponent(new ComponentName(getContext().getPackageName(), EmailSetupActivity.class.getName()));
        // Needed because an Activity can be started from a non-Activity context only with this
        // flag.
        emailSetupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailSetupIntent.putExtras(bundle);

        logger.log(Level.FINE, "[configAndroidAccount] ++++++++++++++++++++++++++++++++++++++++++++++++++");
        logger.log(Level.INFO, "[configAndroidAccount] emailAccountInfo=" + emailAccountInfo.toString());
        logger.log(Level.FINE, "[configAndroidAccount] ++++++++++++++++++++++++++++++++++++++++++++++++++");

        // start the setup task
        getContext().startActivity(emailSetupIntent);
    }

    /*
     * @see net.quaritor.mobicontrol.enterprise.email.EmailAccountManager#deleteAccount(java.lang.String, java.lang.String)
     */
    @Override
    public void deleteAccount(String emailAddr, final String accountType) {
        logger.log(Level.FINE, "[deleteAccount] - begin");

        // Accepts either an address or a numeric id string, as findAccount does.
        final Optional<Account> accountRef = findAccount(emailAddr);
        if (accountRef.isPresent()) {
            final Account account = accountRef.get();
            // A negative id marks an account without a stored row, and nothing is removed or
            // broadcast for it.
            if (account.mId >= 0) {
                removeAccount(account.mId, accountType);
                // The success broadcast goes out once removeAccount returns; removeAccount reports
                // no outcome, and errors inside removeAndroidAccount are only logged.
                EmailUtils.sendBundleBroadcast(context, EmailUtils.createResultBundle(account.getEmailAddress(), accountType, EmailErrorCode.NO_ERROR.getNativeError()), BaseEmailAccountInfo.ACTION_EMAIL_DELETE);

                if (ACCOUNT_TYPE_EXCHANGE.equals(accountType)) {
                    // Background processes are stopped only for the Exchange account type.
                    EmailUtils.killEmailBackgroundProcesses(context, accountType);
                }
            }
        }

        logger.log(Level.FINE, "[deleteAccount] - end");
    }

    /*
     * @see net.quaritor.mobicontrol.enterprise.email.EmailAccountManager#getExchangeId()
     */
    @Override
    public String getExchangeId() throws IOException {
        try {
            // Any exception gives "" after a warning, so the declared IOException does not come
            // from this body.
            return Device.getDeviceId(context);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "[getExchangeId] err: " + ex);
        }

        return "";
    }

    /**
     * @return the context
     */
    protected Context getContext() {
        // Shared with subclasses; the same context is used for every provider, service and
        // broadcast call.
        return context;
    }

    /**
     * @return the logger
     */
    protected Logger getLogger() {
        return logger;
    }

    /**
     * @return the handler
     */
    protected Handler getHandler() {
        return handler;
    }

    /**
     * @param accountId
     * @param newEmailAccountInfo
     * @return
     */
    int updateAccountSettings(final long accountId, final BaseEmailAccountInfo newEmailAccountInfo) {
        // Non-Exchange accounts always give 0; for Exchange the policy updater's result is
        // returned unchanged.
        int result = 0;
        if (EmailUtils.isExchangeAccount(newEmailAccountInfo)) {
            // set policy for EAS accounts
            final SecurityPolicyUpdater policyUpdater = new SecurityPolicyUpdater(context, newEmailAccountInfo, logger);
            result = policyUpdater.updatePolicy(accountId);
        }

        return result;
    }

    /**
     * @param emailAddr
     * @return
     */
    Optional<Account> findAccount(String emailAddr) {
        Optional<Account> accountRef;

        // A string containing "@" that also passes address validation is treated as an address;
        // everything else is parsed as a numeric row id. For example "42" loads row 42, while
        // "abc" or an invalid "a@b" throws NumberFormatException, which is caught and gives
        // absent.
        final boolean useEmailAddress = emailAddr.contains("@") && EmailUtils.isValidEmailAddress(emailAddr);
        try {
            Account account;
            if (useEmailAddress) {
                account = Account.restoreAccountWithAddress(context, emailAddr);
            } else {
                final long nativeId = Long.parseLong(emailAddr);
                account = Account.restoreAccountWithId(context, nativeId);
            }

            if (account != null) {
                return Optional.of(account);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Failed querying account, err=" + ex);
        }

        // Reached for a missing account and for a lookup exception alike; both give absent.
        logger.log(Level.WARNING, String.format("[getAccountFromNativeId] Account {%s} not found!", emailAddr));
        accountRef = Optional.absent();

        return accountRef;
    }

    /**
     * @param emailAccountInfo
     * @param account
     * @throws IllegalStateException
     */
    private void setHostAuthSettings(BaseEmailAccountInfo emailAccountInfo, Account account) {
        logger.config("[setHostAuthSettings] - begin");

        // configure recv/send host auth objects
        final HostAuth recvAuth = account.getOrCreateHostAuthRecv(getContext());
        // Both records are fetched or created on the account, so later code can assume they exist.
        final HostAuth sendAuth = account.getOrCreateHostAuthSend(getContext());

        if (recvAuth == null || sendAuth == null) {
            final String errMsg = "Failed to create HostAuth params!";
            // Caught in createAccountInternal, where it turns into an absent result and no account
            // is saved.
            throw new IllegalStateException(errMsg);
        }

        applyHostAuthSettings(emailAccountInfo, account, recvAuth, sendAuth);

        logger.config("[setHostAuthSettings] - end");
    }

    /**
     * @param emailAccountInfo
     * @param account
     * @param recvAuth
     * @param sendAuth
     */
    private void applyHostAuthSettings(BaseEmailAccountInfo emailAccountInfo, Account account, HostAuth recvAuth, HostAuth sendAuth) {
        final boolean exchangeAccount = EmailUtils.isExchangeAccount(emailAccountInfo);

        // Exchange: no secure SSL gives 0, secure SSL gives SSL|TLS, and accepting all
        // certificates adds TRUST_ALL. POP/IMAP: incoming SSL gives SSL|TRUST_ALL, otherwise 0.
        // For Exchange both directions get the same value.
        int incomingSSLFlags = exchangeAccount ? (((EasEmailAccountInfo) emailAccountInfo).useSecureSSL ? (((EasEmailAccountInfo) emailAccountInfo).acceptAllSslCerts ? HostAuth.FLAG_SSL | HostAuth.FLAG_TLS | HostAuth.FLAG_TRUST_ALL
                : HostAuth.FLAG_SSL | HostAuth.FLAG_TLS) : 0) : (((PopImapEmailAccountInfo) emailAccountInfo).incomingUseSSL ? HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL
                : 0);

        // Same rules as the incoming flags; only the POP/IMAP branch reads a separate outgoing
        // switch.
        int outgoingSSLFlags = exchangeAccount ? (((EasEmailAccountInfo) emailAccountInfo).useSecureSSL ? (((EasEmailAccountInfo) emailAccountInfo).acceptAllSslCerts ? HostAuth.FLAG_SSL | HostAuth.FLAG_TLS | HostAuth.FLAG_TRUST_ALL
                : HostAuth.FLAG_SSL | HostAuth.FLAG_TLS) : 0) : (((PopImapEmailAccountInfo) emailAccountInfo).outgoingUseSSL ? HostAuth.FLAG_SSL | HostAuth.FLAG_TRUST_ALL
                : 0);

        // update incoming params
        updateHostAuthInfo(emailAccountInfo, recvAuth, true, incomingSSLFlags);

        // update outgoing params
        updateHostAuthInfo(emailAccountInfo, sendAuth, false, outgoingSSLFlags);

        // update Account fields
        account.mHostAuthRecv = recvAuth;
        // Attaching both records lets validation, the certificate grant and the callbacks read
        // them straight from the account.
        account.mHostAuthSend = sendAuth;
    }

    /**
     * @param context
     * @param account
     */
    protected void saveAccount(Context context, Account account) {
        // An unsaved account is inserted; a saved one is updated from the values EmailUtils
        // builds, so columns missing from those values keep their stored contents. The context
        // parameter hides the field of the same name.
        if (!account.isSaved()) {
            account.save(context);
        } else {
            final ContentValues values = EmailUtils.buildAccountValues(account);
            account.update(context, values);
        }
    }

    /**
     * @param msg
     */
    void showToast(final String msg) {
        logger.log(Level.INFO, msg);
        // The message is always logged; a toast appears only when the app's debuggable flag is
        // set.
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Posted to the handler because a Toast must be shown from a thread with a Looper.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * @param accountId
     *            account record id
     */
    private void removeAccount(final long accountId, final String accountType) {
        final Account account = Account.restoreAccountWithId(context, accountId);
        // A negative id or a missing row makes this a no-op.
        if ((accountId < 0) || (account == null)) {
            return;
        }

        // remove android account
        final String emailAddress = account.getEmailAddress();
        // The system account is removed before the provider row, and its failures are only logged,
        // so the row is still deleted afterwards.
        removeAndroidAccount(emailAddress, accountType);

        // remove email record
        deleteAccountRecord(accountId, emailAddress);
    }

    /**
     * @param accountId
     */
    private void deleteAccountRecord(final long accountId, String emailAddress) {
        // The row is looked up again by address and deletion is skipped if it no longer resolves;
        // the delete itself uses the accountId passed in.
        final Account account = Account.restoreAccountWithAddress(context, emailAddress);
        if ((account == null) || (account.mId < 0)) {
            return;
        }

        final Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, accountId);
        context.getContentResolver().delete(uri, null, null);
    }

    /**
     * @param emailAddress
     */
    private void removeAndroidAccount(final String emailAddress, final String accountType) {
        try {
            final AccountManager accountManager = AccountManager.get(context);
            final android.accounts.Account acct = new android.accounts.Account(emailAddress, accountType);
            // getResult blocks until the account manager finishes; any exception from it is logged
            // and the method returns normally.
            accountManager.removeAccount(acct, null, null).getResult();
        } catch (Exception ex) {
            logger.log(Level.WARNING, String.format("Abnormal behaviour while removing email account {%s}, err=%s", emailAddress, ex));
        }
    }

    /**
     * Sets client certificate grant to Email package
     * 
     * @param keyChainAlias
     *            certificate alias
     * @return true/false indicating success/failure
     */
    private boolean setCertGrant(final String keyChainAlias, final boolean flag) {
        // Grants or revokes the alias for two uids in turn: the Exchange package, then this app. A
        // missing Exchange package throws before either grant and returns false; a failure on the
        // second call leaves the first grant applied and still returns false.
        showToast(String.format("%s cert {alias=%s} access to email ..", flag ? "Granting" : "Revoking", keyChainAlias));

        boolean success = false;
        try {
            // grant cert access to exchange
            final ApplicationInfo exchangeInfo = getContext().getPackageManager().getApplicationInfo("com.android.exchange", 0);
            keyChainManager.setGrant(exchangeInfo.uid, keyChainAlias, flag);

            // grant cert access to this application
            keyChainManager.setGrant(getContext().getApplicationInfo().uid, keyChainAlias, flag);
            success = true;
        } catch (Exception ex) {
            logger.log(Level.WARNING, String.format("Failed %s cert {alias=%s}, err=%s", flag ? "granting" : "revoking", keyChainAlias, ex));
        }

        return success;
    }

    /**
     * @param emailAccountInfo
     * @return
     */
    private Optional<Account> createAccountInternal(final BaseEmailAccountInfo emailAccountInfo) {
        logger.config("[createAccountInternal] - begin");

        Account account;
        // AccountSetup creation and the applyAccountInfo hook sit outside the try, so their
        // exceptions reach the caller of createAccount rather than becoming absent.
        final AccountSetup accountSetup = new AccountSetup(emailAccountInfo, logger);

        // create/configure android account
        account = accountSetup.createAccount();
        applyAccountInfo(account, emailAccountInfo);

        // configure host auth objects
        try {
            // Host settings must be applied before the save, so the insert writes the receive and
            // send records together with the account.
            setHostAuthSettings(emailAccountInfo, account);
            saveAccount(getContext(), account);
        } catch (final Exception ex) {
            logger.severe(String.format("Failed creating account{%s}, err=%s", emailAccountInfo.emailAddress, ex));
            // Any failure here yields absent; no validation or callback runs and nothing is
            // broadcast.
            return Optional.absent();
        } finally {
            logger.config("[createAccountInternal] - end");
        }

        return Optional.of(account);
    }

    /**
     * @param emailAccountInfo
     * @param auth
     * @param isIncoming
     * @param sslFlags
     */
    private void updateHostAuthInfo(BaseEmailAccountInfo emailAccountInfo, HostAuth auth, boolean isIncoming, int sslFlags) {
        logger.config("[updateHostAuthInfo] - begin");

        // Picks the protocol branch from the account info type; each branch casts to the matching
        // subclass.
        final boolean exchangeAccount = EmailUtils.isExchangeAccount(emailAccountInfo);
        if (exchangeAccount) {
            updateEasHostAuth(auth, sslFlags, (EasEmailAccountInfo) emailAccountInfo);
        } else {
            updateNonEasHostAuth(auth, isIncoming, sslFlags, (PopImapEmailAccountInfo) emailAccountInfo);
        }
        logger.config("[updateHostAuthInfo] - end");
    }

    /**
     * @param auth
     * @param isIncoming
     * @param sslFlags
     * @param pop3ImapAccountInfo
     */
    private void updateNonEasHostAuth(HostAuth auth, boolean isIncoming, int sslFlags, PopImapEmailAccountInfo pop3ImapAccountInfo) {
        // apply POP/IMAP specific settings
        applyPopImapAuthSettings(auth, pop3ImapAccountInfo);

        // apply IN/OUT values
        if (isIncoming) {
            auth.mProtocol = pop3ImapAccountInfo.incomingProtocol;
            // Incoming login always uses the email address and account password.
            auth.setLogin(pop3ImapAccountInfo.emailAddress, pop3ImapAccountInfo.password);
            auth.setConnection(auth.mProtocol, pop3ImapAccountInfo.incomingHost, pop3ImapAccountInfo.incomingPort, sslFlags);
        } else {
            auth.mProtocol = pop3ImapAccountInfo.outgoingProtocol;
            // With no login required, the record keeps whatever login it already had; an empty
            // outgoing user name falls back to the email address and account password.
            if (pop3ImapAccountInfo.outgoingRequireLogin) {
                if (TextUtils.isEmpty(pop3ImapAccountInfo.outgoingUserLogin)) {
                    auth.setLogin(pop3ImapAccountInfo.emailAddress, pop3ImapAccountInfo.password);
                } else {
                    auth.setLogin(pop3ImapAccountInfo.outgoingUserLogin, pop3ImapAccountInfo.outgoingUserPassword);
                }
            }
            auth.setConnection(auth.mProtocol, pop3ImapAccountInfo.outgoingHost, pop3ImapAccountInfo.outgoingPort, sslFlags);
        }

        logger.log(Level.INFO, String.format("[updateNonEasHostAuth] hostAuth{incoming=%s}=%s", isIncoming, auth.toString()));
    }

    /**
     * Called after protocol, domain, login and password are set and before setConnection, so its
     * changes to connection fields are replaced there.
     */
    protected abstract void applyEasAuthSettings(final HostAuth hostAuth, EasEmailAccountInfo easAccountInfo);

    /**
     * Called before any POP/IMAP field is written, so it can set only fields that
     * updateNonEasHostAuth leaves alone.
     */
    protected abstract void applyPopImapAuthSettings(final HostAuth hostAuth, PopImapEmailAccountInfo pop3ImapAccountInfo);

    /**
     * Called right after the account object is built, before any host settings are applied or the
     * account is saved.
     */
    protected abstract void applyAccountInfo(final Account account, BaseEmailAccountInfo easAccountInfo);

    /**
     * @param auth
     * @param sslFlags
     * @param easAccountInfo
     */
    private void updateEasHostAuth(HostAuth auth, final int sslFlags, final EasEmailAccountInfo easAccountInfo) {
        logger.config("[updateEasHostAuth] >>> dump info: accountInfo=" + easAccountInfo);

        // apply protocol specific settings
        auth.mProtocol = SCHEME_EAS;
        // The login becomes domain, a backslash, then the user name; for example domain "CORP" and
        // user "jdoe" give "CORP\jdoe".
        auth.mDomain = easAccountInfo.domain;
        auth.mLogin = easAccountInfo.domain + "\\" + easAccountInfo.userName;
        auth.mPassword = easAccountInfo.password;

        // apply EAS specific settings
        applyEasAuthSettings(auth, easAccountInfo);

        // adjust security flags
        final int newSslFlags = sslFlags & ~HostAuth.FLAG_TRUST_ALL;

        // TRUST_ALL is stripped and then restored only when SSL or TLS remains and all
        // certificates are accepted. For example SSL|TLS|TRUST_ALL with acceptAll true goes back
        // to SSL|TLS|TRUST_ALL, while 0 stays 0 even if acceptAll is true.
        final boolean useSsl = (0 != (newSslFlags & HostAuth.FLAG_SSL)) || (0 != (newSslFlags & HostAuth.FLAG_TLS));
        int resultSslFlags = newSslFlags;
        if (useSsl && easAccountInfo.acceptAllSslCerts) {
            resultSslFlags |= HostAuth.FLAG_TRUST_ALL;
        }

        final String protocol = auth.mProtocol;
        final String address = easAccountInfo.serverAddress;
        // The port is fixed by SSL use, 443 with it and 80 without; no configured port is read
        // here.
        final int port = useSsl ? 443 : 80;
        final String alias = easAccountInfo.clientCertAlias;
        // The client certificate alias is passed whether or not SSL is on.
        auth.setConnection(protocol, address, port, resultSslFlags, alias);
        logger.log(Level.INFO, String.format("[updateEasHostAuth] hostAuth=%s", auth.toString()));
    }

    /**
     * @param account
     * @param errorCode
     * @param protocol
     */
    private void ensureDeviceAdmin(Account account, final int errorCode, String protocol) {
        // find device admin for the email application
        final Optional<ComponentName> adminReceiver = EmailUtils.findDeviceAdminReceiver(getContext(), "com.android.email");
        // Device admin is requested only when the email package has an admin receiver and the
        // account is EAS, and only if the server demanded policies or admin is not yet enabled.
        if (adminReceiver.isPresent()) {
            final ComponentName adminComponent = adminReceiver.get();
            if (SCHEME_EAS.equals(account.mHostAuthRecv.mProtocol)) {
                if (errorCode == EmailErrorCode.SECURITY_POLICIES_REQUIRED.getNativeError() || !SotiDeviceAdminUtils.isDeviceAdminEnabled(getContext(), adminComponent)) {
                    EmailUtils.requestDeviceAdmin(getContext(), adminComponent, true);
                    // Runs before updateProtocolVersion, which reads account.mFlags after this bit
                    // has been cleared.
                    clearFlag(account);
                } else {
                    logger.log(Level.INFO, "Email app is already device admin!");
                }
            }
        }

        // The protocol version update depends only on the account being EAS, not on whether an
        // admin receiver exists.
        if (SCHEME_EAS.equals(account.mHostAuthRecv.mProtocol)) {
            if (!TextUtils.isEmpty(protocol)) {
                updateProtocolVersion(account, protocol);
            }
        }
    }

    /**
     * @param account
     * @param protocol
     */
    private void updateProtocolVersion(Account account, String protocol) {
        // Worked from the in-memory flags: when bit 0x1000 is set, 0x1800 is added, plus 0x80 for
        // protocol 12.0 or higher. For example 0x1000 with "14.1" becomes 0x1880, and with "2.5"
        // becomes 0x1800. With 0x1000 clear, the flags are written back unchanged.
        int flags = account.mFlags;
        if ((flags & 0x1000) != 0) {
            flags |= 0x1800;
            final double protocolVersion = Eas.getProtocolVersionDouble(protocol);
            if (protocolVersion >= 12.0) {
                flags |= 0x80;
            }
        }
        final ContentValues values = new ContentValues();
        values.put("flags", flags);
        values.put("protocolVersion", protocol);
        // Only the provider row gets the new flags; account.mFlags keeps its old value.
        account.update(context, values);
    }

    /**
     * @param account
     */
    private void clearFlag(Account account) {
        final ContentValues values = new ContentValues();
        // The bit is cleared both in memory and in the stored row, so for example 0x1020 becomes
        // 0x1000 in each.
        account.mFlags &= ~0x20;
        values.put("flags", account.mFlags);
        account.update(getContext(), values);
    }

    /**
     * @param protocol
     */
    private void startProtocolService(final String protocol) {
        // Each call posts its own runnable; unknown protocol strings do nothing, and any start
        // failure is only logged, so callers never see it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (SCHEME_EAS.equals(protocol)) {
                        startExchangeService();
                    } else if (SCHEME_IMAP.equals(protocol)) {
                        startImapService();
                    } else if (SCHEME_POP3.equals(protocol) || SCHEME_POP.equals(protocol)) {
                        startPop3Service();
                    }
                } catch (final Exception ex) {
                    logger.log(Level.WARNING, String.format("Error starting email service {protocol=%s}, err=%s", protocol, ex));
                }
            }
        });
    }

    private void startPop3Service() {
        final Intent pop3Intent = new Intent();
        // POP3 is always started by explicit component, whatever the platform level.
        pop3Intent.setComponent(new ComponentName("com.android.email", "com.android.email.service.Pop3Service"));
        pop3Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(pop3Intent);
    }

    private void startImapService() {
        final Intent imapIntent = new Intent(IMAP_INTENT);
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            // bind explicitly as Android 5 does not support implicit service binding
            imapIntent.setComponent(new ComponentName("com.android.email", "com.android.email.service.ImapService"));
            imapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Below the Lollipop level the intent keeps only its action and is resolved implicitly.
        context.startService(imapIntent);
    }

    private void startExchangeService() {
        // Unlike the IMAP start, Lollipop and above restrict this intent to the Exchange package
        // rather than naming a component.
        final Intent easIntent = new Intent(EXCHANGE_INTENT);
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            // bind explicitly as Android 5 does not support implicit service binding
            easIntent.setPackage("com.android.exchange");
        }
        context.startService(easIntent);
    }

    /**
     * @param protocol
     * @return true if the package serving the protocol is installed
     */
    private boolean isServiceAvailable(final String protocol) {
        boolean available = false;
        // Only package installation is checked; for EAS that is the Exchange package, for any
        // other protocol the email package.
        final PackageManager pckMgr = getContext().getPackageManager();
        try {
            final boolean exchange = SCHEME_EAS.equals(protocol);
            PackageInfo packageInfo = null;
            if (exchange) {
                packageInfo = pckMgr.getPackageInfo("com.android.exchange", 0);
            } else {
                packageInfo = pckMgr.getPackageInfo("com.android.email", 0);
            }

            // getPackageInfo reports a missing package by throwing NameNotFoundException, so a
            // false result comes from the catch block; an installed package also triggers a posted
            // service start.
            available = (packageInfo != null);
            if (available) {
                startProtocolService(protocol);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            logger.log(Level.WARNING, "Error checking email service availability, err=" + ex);
        }

        return available;
    }

    /* Email account creation receiver */
    private class EmailBroadcastReceiver extends BroadcastReceiver {
        /*
         * (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(final Context ctx, Intent intent) {
            // Handles only the create action, and only a results bundle stored under the action
            // name plus ".bundle".
            if (BaseEmailAccountInfo.ACTION_EMAIL_CREATE.equals(intent.getAction())) {
                final Bundle resultsBundle = intent.getBundleExtra(intent.getAction() + ".bundle");
                // Only an Exchange result that is not a failure code starts the email app; any
                // other result, or a missing bundle, is ignored.
                if (resultsBundle != null && ACCOUNT_TYPE_EXCHANGE.equals(resultsBundle.getString(BaseEmailAccountInfo.EXTRA_CONFIG_TYPE))
                        && !EmailUtils.isFailureCode(resultsBundle.getInt(BaseEmailAccountInfo.EXTRA_CONFIG_RESULT))) {
                    // The launch is posted six seconds later on the handler rather than started
                    // inside onReceive.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            logger.log(Level.INFO, ">>> Starting email application ...");

                            ctx.startActivity(ctx.getPackageManager().getLaunchIntentForPackage("com.android.email"));
                        }
                    }, 6000L);
                }
            }
        }
    }

    /**
     * Called exactly once per checkAccountSettings call, with the last validation code and the
     * reported protocol version.
     */
    private interface AccountSettingsCallback {
        void onAccountSettingsCompleted(Account account, String accountType, int result, String protocol);
    }

    /**
     * Keeps the creation request so the failure broadcast and the setup activity use the caller's
     * address, type and display name.
     */
    private class AccountCreationCallback implements AccountSettingsCallback {
        /** account data */
        private final BaseEmailAccountInfo emailAccountInfo;

        AccountCreationCallback(final BaseEmailAccountInfo accountInfo) {
            emailAccountInfo = accountInfo;
        }

        @Override
        public void onAccountSettingsCompleted(Account account, final String accountType, final int errorCode, final String protocol) {
            // The accountType argument is not used; the broadcast takes the type from the stored
            // account info.
            handleValidationResult(account, errorCode, protocol);
        }

        /**
         * Handle result of the account validation. On failure account is deleted.
         * 
         * @param account
         * @param errorCode
         * @param protocol
         */
        private void handleValidationResult(Account account, final int errorCode, String protocol) {
            // On failure the saved account is removed by id and a create broadcast carries the
            // error code; on success device admin is checked and the setup activity starts with
            // the original account info.
            if (EmailUtils.isFailureCode(errorCode)) {
                // show error message
                showToast("Failed " + "creating email account " + emailAccountInfo.emailAddress);
                // createAccountInternal saved the account before validation, so mId identifies the
                // row to delete.
                removeAccount(account.mId, emailAccountInfo.accountType);

                // send error result
                final Bundle resultsBundle = EmailUtils.createResultBundle(emailAccountInfo.emailAddress, emailAccountInfo.accountType, errorCode);
                EmailUtils.sendBundleBroadcast(getContext(), resultsBundle, BaseEmailAccountInfo.ACTION_EMAIL_CREATE);
            } else {
                showToast("Account validation successful ...");
                ensureDeviceAdmin(account, errorCode, protocol);
                showToast(String.format("Continuing %s account creation ..", emailAccountInfo.displayName));
                configAndroidAccount(emailAccountInfo);
            }
        }
    }

    /**
     * Callback to handle client cert update events
     */
    private class CertUpdateCallback implements AccountSettingsCallback {
        @Override
        public void onAccountSettingsCompleted(final Account account, final String accountType, int result, String protocol) {
            // Runs before updateClientCert decides whether to throw, so the modify broadcast is
            // sent before the CertificateException.
            if (EmailUtils.isFailureCode(result)) {
                // show error message
                showToast("Failed updating email account " + account.getEmailAddress() + " using the new client certificate");
                // send error result
                final Bundle resultsBundle = EmailUtils.createResultBundle(account.getEmailAddress(), accountType, result);
                EmailUtils.sendBundleBroadcast(getContext(), resultsBundle, BaseEmailAccountInfo.ACTION_EMAIL_MODIFY);
            } else {
                // The aliases come from the in-memory records that applyHostAuthSettings filled,
                // so both stored rows end up with the new alias.
                updateCertAlias(account.mHostAuthRecv);
                updateCertAlias(account.mHostAuthSend);
            }
        }

        /**
         * @param hostAuth
         */
        private void updateCertAlias(final HostAuth hostAuth) {
            final ContentValues cv = new ContentValues();
            // Only the certAlias column is written; the rest of the row keeps its stored values.
            cv.put("certAlias", hostAuth.mClientCertAlias);
            hostAuth.update(getContext(), cv);
        }
    }
}
