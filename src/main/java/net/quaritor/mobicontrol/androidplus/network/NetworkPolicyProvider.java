/*
 * Picks the network-policy implementation by the running API level: Marshmallow and above get the
 * package-name variant, and older releases get the base one. Each get() call builds a new
 * instance, which binds the service again.
 */
package net.quaritor.mobicontrol.androidplus.network;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

public class NetworkPolicyProvider implements Provider<NetworkPolicyManager> {

    private final Context context;

    public NetworkPolicyProvider(Context context) {
        this.context = context;
    }

    @Override
    public NetworkPolicyManager get() {
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
            return new NetworkPolicyManager60(context);
        } else {
            return new NetworkPolicyManager40();
        }
    }
}
