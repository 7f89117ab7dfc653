/*
 * Behaves like the parent class, except that the policy list is requested through the service
 * method that takes the caller's package name. It reads that name from the Context it is given
 * when built.
 */
package net.quaritor.mobicontrol.androidplus.network;

import android.content.Context;
import android.net.NetworkPolicy;
import android.os.RemoteException;
import android.util.Log;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiNetworkPolicyException;

public class NetworkPolicyManager60 extends NetworkPolicyManager40 {

    private final Context context;

    @Inject
    NetworkPolicyManager60(final Context context) {
        // The implicit super() call has already bound the netpolicy proxy before the context is
        // stored.
        this.context = context;
    }

    @Override
    protected NetworkPolicy[] getNetworkPolicies() throws SotiNetworkPolicyException {
        try {
            final String callingPackage = context.getPackageName();
            return networkPolicyManager.getNetworkPolicies(callingPackage);
        } catch (final RemoteException | SecurityException e) {
            Log.d("soti-mdm-service", String.format("[%s][getNetworkPolicies] Err: %s", getClass(), e));
            throw new SotiNetworkPolicyException(e);
        }
    }
}
