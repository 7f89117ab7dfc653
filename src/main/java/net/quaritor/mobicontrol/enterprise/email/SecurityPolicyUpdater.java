/*
 * Brings the stored security Policy of an account in line with its account info. updatePolicy
 * first looks the policy up by id. If none exists, it restores the account by email address,
 * builds a policy with applyPolicy, saves it and links it through policyKey. Otherwise it compares
 * each field and writes only the changed columns in one update. The result is 1 for an insert, 0
 * for a missing account, a failure or no change, and otherwise the number of changed fields.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.ContentValues;
import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Policy;

import java.util.logging.Logger;

/**
 * For updating the existing security policy
 */
class SecurityPolicyUpdater extends AccountPolicyApplier {
    /**
     * Kept here as well because the superclass's copy is private.
     */
    private final BaseEmailAccountInfo accountInfo;
    private final Logger logger;
    private final Context context;

    SecurityPolicyUpdater(final Context context, final BaseEmailAccountInfo accountInfo, final Logger logger) {
        super(accountInfo);

        this.accountInfo = accountInfo;
        this.context = context;
        this.logger = logger;
    }

    int updatePolicy(final long policyId) {
        logger.config("[EmailSecurityPolicyModify][updatePolicyInternal] - begin");
        final Policy existingPolicy = Policy.restorePolicyWithId(context, policyId);
        logger.info(String.format("[updatePolicyInternal] restored policy=%s", existingPolicy));
        // 0 unless the insert path completes or updatePolicyFields finds changes.
        int result = 0;
        if (existingPolicy == null) {
            final Account account = Account.restoreAccountWithAddress(context, accountInfo.emailAddress);
            if (account != null) {
                logger.config("[updatePolicyInternal] Inserting policy into account ..");
                // Any exception from building, saving or linking is logged and leaves the result
                // at 0.
                try {
                    applyPolicy(account);
                    attachPolicyToAccount(account);
                    result = 1;
                    logger.info("[updatePolicyInternal] Inserted policy into account ..");
                } catch (Exception exception) {
                    logger.warning("[EmailSecurityPolicyModify][updatePolicyInternal] Exception=" + exception);
                }
            } else {
                result = 0;
            }
        } else {
            result = updatePolicyFields(existingPolicy);
        }
        logger.config("[EmailSecurityPolicyModify][updatePolicyInternal] - end");
        return result;
    }

    private void attachPolicyToAccount(final Account account) {
        logger.config("[attachPolicyToAccount] Saving new policy ..");
        // save returns a Uri whose last segment is the new row id; a non-numeric segment throws,
        // and updatePolicy catches it.
        account.mPolicyKey = Long.parseLong(account.mPolicy.save(context).getLastPathSegment());
        logger.config("[attachPolicyToAccount] Updating associated account ..");
        final ContentValues values = account.toContentValues();
        // policyKey is set explicitly so the account row points at the policy just saved.
        values.put("policyKey", account.mPolicyKey);
        account.update(context, values);
    }

    private int updatePolicyFields(final Policy existingPolicy) {

        int policyChangeCount = 0;

        final ContentValues values = new ContentValues();
        // Flags are stored inverted, so equal values mean the two disagree: isAllowedHtml true
        // with mDontAllowHtml true sets mDontAllowHtml false and counts one change.
        if (accountInfo.isAllowedHtml == existingPolicy.mDontAllowHtml) {
            existingPolicy.mDontAllowHtml = !accountInfo.isAllowedHtml;
            values.put("dontAllowHtml", existingPolicy.mDontAllowHtml);
            policyChangeCount++;
        }
        if (accountInfo.isAllowedAttachments == existingPolicy.mDontAllowAttachments) {
            existingPolicy.mDontAllowAttachments = !accountInfo.isAllowedAttachments;
            values.put("dontAllowAttachments", existingPolicy.mDontAllowAttachments);
            policyChangeCount++;
        }
        if (accountInfo.maxTextTruncationSize != existingPolicy.mMaxTextTruncationSize) {
            existingPolicy.mMaxTextTruncationSize = accountInfo.maxTextTruncationSize;
            values.put("maxTextTruncationSize", existingPolicy.mMaxTextTruncationSize);
            policyChangeCount++;
        }
        if (accountInfo.maxAttachmentSize != existingPolicy.mMaxAttachmentSize) {
            existingPolicy.mMaxAttachmentSize = accountInfo.maxAttachmentSize;
            values.put("maxAttachmentSize", existingPolicy.mMaxAttachmentSize);
            policyChangeCount++;
        }
        // Compares the raw syncLookback, without the fallback to 30 that createAccount applies.
        if (accountInfo.syncLookback != existingPolicy.mMaxEmailLookback) {
            existingPolicy.mMaxEmailLookback = accountInfo.syncLookback;
            values.put("maxEmailLookback", existingPolicy.mMaxEmailLookback);
            policyChangeCount++;
        }
        if (EmailUtils.isExchangeAccount(accountInfo)) {
            final EasEmailAccountInfo exchangeAccountInfo = (EasEmailAccountInfo) accountInfo;
            // Unlike applyPolicy, the calendar lookback is copied even when it is zero or equal to
            // syncLookback.
            if (exchangeAccountInfo.maxCalenderLookback != existingPolicy.mMaxCalendarLookback) {
                existingPolicy.mMaxCalendarLookback = exchangeAccountInfo.maxCalenderLookback;
                values.put("maxCalendarLookback", existingPolicy.mMaxCalendarLookback);
                policyChangeCount++;
            }
        }
        // Nothing is written to the provider when no field changed.
        if (policyChangeCount > 0) {
            logger.config("[EmailSecurityPolicyModify][updatePolicyInternal] Updating security policy ..");
            existingPolicy.update(context, values);
            logger.info("[EmailSecurityPolicyModify][updatePolicyInternal] Security policy updated!");
        }
        return policyChangeCount;
    }
}
