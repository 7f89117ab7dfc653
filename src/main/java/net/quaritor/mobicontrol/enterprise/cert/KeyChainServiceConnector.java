/*
 * Resolves the KeyChain service's component from its interface name, binds it through the base
 * wrapper's getService, and turns the binder into an IKeyChainService. bindService reports a
 * missing component, a null service or a RemoteException as an absent Optional.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.security.IKeyChainService;
import android.util.Slog;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.utils.BaseExternalServiceWrapper;

/**
 * Binds the platform's KeyChain service, as android.security.KeyChain does, and waits for it.
 */
class KeyChainServiceConnector extends BaseExternalServiceWrapper<IKeyChainService> {

    KeyChainServiceConnector(final Context context) {
        super(context);
    }

    Optional<IKeyChainService> bindService() {
        final Intent intent = new Intent(IKeyChainService.class.getName());
        // resolveSystemService matches only system apps and returns null when it finds no single
        // matching service, so a device without one stops here.
        final ComponentName component = intent.resolveSystemService(getContext().getPackageManager(), 0);
        if (component == null) {
            Slog.w("soti-mdm-service", "[KeyChainServiceConnector] KeyChain service not found");
            return Optional.absent();
        }
        intent.setComponent(component);
        try {
            return Optional.fromNullable(getService(intent, 0));
        } catch (final RemoteException e) {
            Slog.w("soti-mdm-service", "[KeyChainServiceConnector] Binding KeyChain failed, err=" + e);
            return Optional.absent();
        }
    }

    /**
     * Stub.asInterface returns the local object when the service runs in this process, and a proxy
     * otherwise.
     */
    @Override
    protected IKeyChainService getFromBinder(final IBinder service) {
        return IKeyChainService.Stub.asInterface(service);
    }
}
