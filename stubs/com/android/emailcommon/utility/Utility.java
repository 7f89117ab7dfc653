/*
 * Stand-in for the e-mail app's com.android.emailcommon.utility.Utility: finds the account,
 * other than the one allowed, whose incoming server and login are the given ones.
 */
package com.android.emailcommon.utility;

import android.content.Context;
import android.database.Cursor;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;

public final class Utility {
    private Utility() {
    }

    public static Account findExistingAccount(final Context context, final long allowAccountId, final String hostName,
                                              final String userLogin) {
        try (Cursor hostAuths = context.getContentResolver().query(HostAuth.CONTENT_URI, new String[] {"_id"},
                "address=? AND login=?", new String[] {hostName, userLogin}, null)) {
            while (hostAuths != null && hostAuths.moveToNext()) {
                try (Cursor accounts = context.getContentResolver().query(Account.CONTENT_URI, new String[] {"_id"},
                        "hostAuthKeyRecv=?", new String[] {Long.toString(hostAuths.getLong(0))}, null)) {
                    while (accounts != null && accounts.moveToNext()) {
                        if (accounts.getLong(0) != allowAccountId) {
                            return Account.restoreAccountWithId(context, accounts.getLong(0));
                        }
                    }
                }
            }
        }
        return null;
    }
}
