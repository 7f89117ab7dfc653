/*
 * Copies the sync interval, lookback, sender name, signature and display name from an account-info
 * object onto an email Account, writes only the changed columns back in one update, and returns
 * how many fields changed.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.ContentValues;
import android.content.Context;

import com.android.emailcommon.provider.Account;

import java.util.logging.Logger;

class EmailAccountUpdater
{
    private final Context context;
    private final BaseEmailAccountInfo accountInfo;
    private final Logger logger;

    EmailAccountUpdater(Context context, BaseEmailAccountInfo accountInfo, Logger logger)
    {
        this.context = context;
        this.logger = logger;
        this.accountInfo = accountInfo;
    }

    /**
     * The integer fields are compared every time, while a null string in accountInfo means leave
     * that field as it is. Each change is set on the in-memory Account and its column is added to
     * accountValues, so the two stay in step. For example, a new syncInterval with senderName null
     * returns 1 and writes only syncInterval.
     */
    int updateAccount(Account account)
    {
        logger.config("[EmailAccountModify][updateAccount] - begin");

        ContentValues accountValues = new ContentValues();
        int result = 0;
        if (accountInfo.syncInterval != account.getSyncInterval())
        {
            account.setSyncInterval(accountInfo.syncInterval);
            accountValues.put("syncInterval", Integer.valueOf(account.getSyncInterval()));
            result++;
        }

        if (accountInfo.syncLookback != account.getSyncLookback())
        {
            account.setSyncLookback(accountInfo.syncLookback);
            accountValues.put("syncLookback", Integer.valueOf(account.getSyncLookback()));
            result++;
        }

        if ((accountInfo.senderName != null) && (!accountInfo.senderName.equals(account.getSenderName())))
        {
            account.setSenderName(accountInfo.senderName);
            accountValues.put("senderName", account.getSenderName());
            result++;
        }

        if ((accountInfo.signature != null) && (!accountInfo.signature.equals(account.getSignature())))
        {
            account.setSignature(accountInfo.signature);
            accountValues.put("signature", account.getSignature());
            result++;
        }

        if ((accountInfo.displayName != null) && (!accountInfo.displayName.equals(account.getDisplayName())))
        {
            account.setDisplayName(accountInfo.displayName);
            accountValues.put("displayName", account.getDisplayName());
            result++;
        }

        // No provider write happens when nothing differs, and 0 is returned.
        if (result > 0)
        {
            logger.config("[updateAccount] Updating email account ..");
            account.update(context, accountValues);
            logger.info("[updateAccount] Updated email account ..");
        }

        logger.config("[EmailAccountModify][updateAccount] - end");

        return result;
    }
}
