package net.quaritor.mobicontrol.enterprise.cert;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

/**
 * From Nougat on, the KeyChain service answers a CA install with the alias it stored, which
 * {@link LoggingKeyChainManager} logs.
 */
public class KeyChainManagerProvider implements Provider<KeyChainManager> {
    private final Context context;

    public KeyChainManagerProvider(final Context context) {
        this.context = context;
    }

    @Override
    public KeyChainManager get() {
        // Below Nougat the plain manager is used. The choice is made again on every get().
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.NOUGAT.getApiLevel()) {
            return new LoggingKeyChainManager(context);
        }
        return new KeyChainManagerImpl(context);
    }
}
