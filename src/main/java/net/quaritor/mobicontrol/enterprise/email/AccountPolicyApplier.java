/*
 * Builds a fresh Policy on an Account from the account's own sync lookback and the HTML,
 * attachment and truncation settings in the account info. AccountSetup calls applyPolicy on a new
 * account, and SecurityPolicyUpdater calls it on a restored one.
 */
package net.quaritor.mobicontrol.enterprise.email;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

/**
 * For applying security policy to account
 */
class AccountPolicyApplier {
    private final BaseEmailAccountInfo accountInfo;

    AccountPolicyApplier(final BaseEmailAccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    void applyPolicy(final Account account) {
        account.mPolicy = new Policy();
        // Reads the Account's lookback, not the account info's, so in AccountSetup it already has
        // the fallback to 30 applied.
        account.mPolicy.mMaxEmailLookback = account.mSyncLookback;
        account.mPolicy.mMaxCalendarLookback = account.mPolicy.mMaxEmailLookback;

        account.mPolicy.mDontAllowHtml = !accountInfo.isAllowedHtml;
        account.mPolicy.mDontAllowAttachments = !accountInfo.isAllowedAttachments;
        account.mPolicy.mMaxAttachmentSize = accountInfo.maxAttachmentSize;
        account.mPolicy.mMaxTextTruncationSize = accountInfo.maxTextTruncationSize;

        if (EmailUtils.isExchangeAccount(accountInfo)) {
            final EasEmailAccountInfo exchangeAccountInfo = (EasEmailAccountInfo) accountInfo;
            // Calendar lookback stays equal to email lookback unless the Exchange value is
            // positive and differs from syncLookback: with syncLookback 3 and maxCalenderLookback
            // 5 it becomes 5; with 0 it stays 3.
            if (exchangeAccountInfo.maxCalenderLookback > 0 &&
                    exchangeAccountInfo.maxCalenderLookback != accountInfo.syncLookback) {
                account.mPolicy.mMaxCalendarLookback = exchangeAccountInfo.maxCalenderLookback;
            }
        }
    }
}
