/*
 * Supplies the EmailAccountManager implementation that matches the device's Android API level.
 * Each implementation gets the same context, handler and key chain manager given at construction.
 * Every call to get builds a new instance.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.enterprise.cert.KeyChainManager;

public class EmailServiceProvider implements Provider<EmailAccountManager> {

    private final Context context;
    private final Handler handler;
    private final KeyChainManager keyChainManager;

    public EmailServiceProvider(final Context context, final Handler handler, final KeyChainManager keyChainManager) {
        this.context = context;
        this.handler = handler;
        this.keyChainManager = keyChainManager;
    }

    @Override
    public EmailAccountManager get() {
        // API levels from Lollipop up take the first branch, KitKat up to but not including
        // Lollipop take the second, and anything older falls to the last.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            return new GmailEmailManager(context, handler, keyChainManager);
        } else if (Build.VERSION.SDK_INT >= AndroidVersionInfo.KITKAT.getApiLevel() && Build.VERSION.SDK_INT < AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            return new NoLegacyEmailManager(context, handler, keyChainManager);

        } else {
            return new EmailAccountManager2(context, handler, keyChainManager);
        }
    }
}
