package net.quaritor.mobicontrol.enterprise.cert;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.security.IKeyChainService;

import com.android.keychain.AndroidCAStoreStandIn;
import com.android.keychain.KeyChainStandIn;

import java.security.Security;

/**
 * Installs the KeyChain system app with the stand-in service behind its bind intent, and the host's
 * AndroidCAStore over that service's user CAs. Connections arrive during bindService, as they do
 * for a binder thread of the agent on a device.
 */
public final class KeyChainSetup {
    private KeyChainSetup() {
    }

    public static KeyChainStandIn install(final Application app) {
        final ComponentName component = new ComponentName("com.android.keychain", "com.android.keychain.KeyChainService");
        final PackageInfo keyChain = new PackageInfo();
        keyChain.packageName = component.getPackageName();
        keyChain.applicationInfo = new ApplicationInfo();
        keyChain.applicationInfo.packageName = component.getPackageName();
        // KeyChain is installed as a system package, as it is on a device.
        keyChain.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(keyChain);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        // The filter's action is the interface name that the bind intent carries.
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new IntentFilter(IKeyChainService.class.getName()));

        final KeyChainStandIn service = new KeyChainStandIn();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(IKeyChainService.class.getName()).setComponent(component), component, service);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // The store is process-wide: an earlier test's store goes, so that this one starts clean.
        Security.removeProvider(AndroidCAStoreStandIn.NAME);
        // This provider reads its CAs from the same service that this method returns.
        Security.addProvider(new AndroidCAStoreStandIn(service));
        return service;
    }
}
