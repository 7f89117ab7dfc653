package net.quaritor.mobicontrol.enterprise.email;

import android.os.Build;

import com.android.emailcommon.provider.Account;

import java.util.logging.Logger;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

/**
 * For setting up the account values before creating, updating the account
 */
class AccountSetup extends AccountPolicyApplier {
    private final BaseEmailAccountInfo accountInfo;
    private final Logger logger;

    AccountSetup(final BaseEmailAccountInfo accountInfo, final Logger logger) {
        super(accountInfo);
        this.accountInfo = accountInfo;
        this.logger = logger;
    }

    Account createAccount() {
        logger.config("[EmailAccountSetup][setUpAccount] - begin");
        final Account account = new Account();

        // The flag value is copied as it stands; its bit meaning is set by the email provider, not
        // here.
        account.mFlags = 2064;

        account.mDisplayName = accountInfo.displayName;
        account.mSenderName = accountInfo.senderName;
        account.mSignature = accountInfo.signature;
        account.mEmailAddress = accountInfo.emailAddress;

        // A non-positive sync lookback falls back to 30
        account.mSyncLookback = accountInfo.syncLookback > 0 ? accountInfo.syncLookback : 30;

        // Sync interval is kept at -2 or above
        account.mSyncInterval = accountInfo.syncInterval >= -2 ? accountInfo.syncInterval : -2;

        // Runs after the lookback and interval clamps above, so the zero checks see the clamped
        // values.
        applySyncDefaults(account);
        // Must follow the sync defaults, because the policy copies mSyncLookback as it stands at
        // this point.
        applyPolicy(account);

        // Set last so neither the sync defaults nor the policy step can override it.
        account.setDeletePolicy(2);
        logger.config("[EmailAccountSetup][setUpAccount] - end");
        return account;
    }

    /**
     * Only zero is replaced; any other value already past the clamps is kept.
     */
    private void applySyncDefaults(final Account account) {
        // A zero sync interval falls back to -2
        if (account.getSyncInterval() == 0) {
            account.setSyncInterval(-2);
        }
        // A zero sync lookback falls back to -1 on KitKat and later, -2 before
        if (account.getSyncLookback() == 0) {
            // The lookback sentinel differs by platform level, so changing the KitKat test changes
            // stored account values.
            account.setSyncLookback(Build.VERSION.SDK_INT >= AndroidVersionInfo.KITKAT.getApiLevel()
                    ? -1
                    : -2);
        }
    }
}
