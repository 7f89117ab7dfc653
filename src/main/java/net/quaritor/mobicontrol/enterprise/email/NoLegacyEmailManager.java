/*
 * Keeps EmailAccountManager2's modify flow but makes applyAccountInfo only log, so the legacy
 * Account's default flag and AccountManager account are left untouched; GmailEmailManager builds
 * on this class.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.os.Handler;

import com.android.emailcommon.provider.Account;

import net.quaritor.mobicontrol.enterprise.cert.KeyChainManager;

class NoLegacyEmailManager extends EmailAccountManager2
{
    NoLegacyEmailManager(Context context, Handler handler, KeyChainManager keyChainManager)
    {
        super(context, handler, keyChainManager);
    }

    @Override
    protected void applyAccountInfo(Account legacyAccount, BaseEmailAccountInfo accountInfo)
    {
        getLogger().config(String.format("[%s][updateLegacyAccountInfo] - NOP", getClass().getSimpleName()));
    }
}
