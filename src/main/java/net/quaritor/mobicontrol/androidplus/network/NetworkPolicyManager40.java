/*
 * Talks to the system network-policy service over Binder to read and switch the global
 * background-data restriction and to tell whether a mobile data limit is set. The constructor
 * binds the service proxy once, and every later call goes through it. RemoteException or
 * SecurityException from the service is logged and rethrown wrapped in the policy exception type.
 * isDataUsageLimitEnabled first looks for the subscriber's exact mobile template and then falls
 * back to scanning all policies, so the policy list can be fetched twice in one call.
 * getNetworkPolicies is the one overridable step, and subclasses replace it to reach a different
 * service method.
 */
package net.quaritor.mobicontrol.androidplus.network;

import android.net.INetworkPolicyManager;
import android.net.NetworkPolicy;
import android.net.NetworkTemplate;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.text.TextUtils;
import android.util.Log;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiNetworkPolicyException;

public class NetworkPolicyManager40 implements NetworkPolicyManager {

    /**
     * Protected so the subclass can call other methods on the same proxy without binding the
     * service again.
     */
    protected INetworkPolicyManager networkPolicyManager;

    NetworkPolicyManager40() {
        // Looks the service up by the name "netpolicy" and wraps its binder in the interface
        // proxy; every method below relies on this field.
        networkPolicyManager = INetworkPolicyManager.Stub
                .asInterface(ServiceManager.getService("netpolicy"));
    }


    /**
     * Returns the state of the background data restriction
     *
     * @return true if the background data restricted enabled
     */
    @Override
    public boolean isBackgroundRestrictionEnabled() throws SotiNetworkPolicyException {
        try {
            return networkPolicyManager.getRestrictBackground();
        } catch (final RemoteException | SecurityException e) {
            // Only these two types are wrapped; any other runtime exception from the proxy reaches
            // the caller unwrapped.
            Log.d("soti-mdm-service", String.format("[%s][isBackgroundRestrictionEnabled] Err: %s", getClass(), e));
            throw new SotiNetworkPolicyException(e);
        }
    }

    /**
     * Sets the state of the background data restriction
     */
    @Override
    public void setBackgroundRestrictionState(final boolean enabled) throws SotiNetworkPolicyException {
        try {
            networkPolicyManager.setRestrictBackground(enabled);
        } catch (final RemoteException | SecurityException e) {
            Log.d("soti-mdm-service", String.format("[%s][setBackgroundRestrictionState] Err: %s", getClass(), e));
            throw new SotiNetworkPolicyException(e);
        }
    }

    /**
     * Returns the state of the per-network data limit
     *
     * @return true if the per-network data limit is enabled, false otherwise
     */
    @Override
    public boolean isDataUsageLimitEnabled(final String subscriberId) throws SotiNetworkPolicyException {
        // Example: with an empty subscriberId the exact-template lookup is skipped, so hasAnyLimit
        // decides. If one mobile-rule policy has limitBytes set, the result is true; with no such
        // policy it is false.
        boolean hasMobileDataLimit = false;
        if (!TextUtils.isEmpty(subscriberId)) {
            hasMobileDataLimit = hasLimitForTemplate(NetworkTemplate.buildTemplateMobileAll(subscriberId));
        }
        // A subscriber template without a limit does not settle the answer, because any other
        // mobile policy that has a limit still makes the result true.
        if (!hasMobileDataLimit) {

            return hasAnyLimit();
        }
        return hasMobileDataLimit;
    }

    private boolean hasLimitForTemplate(final NetworkTemplate template) throws SotiNetworkPolicyException {
        NetworkPolicy policy = findPolicyForTemplate(template);
        // A policy whose limitBytes equals LIMIT_DISABLED counts the same as having no policy at
        // all.
        return policy != null && policy.limitBytes != NetworkPolicy.LIMIT_DISABLED;
    }

    private boolean hasAnyLimit() throws SotiNetworkPolicyException {
        final NetworkPolicy[] networkPolicies = getNetworkPolicies();
        // A null or empty array from the service gives false rather than an error.
        if (networkPolicies != null && networkPolicies.length > 0) {
            for (NetworkPolicy policy : networkPolicies) {
                // Match rules from 1 up to MATCH_MOBILE_4G are the mobile templates
                if (policy.template.getMatchRule() > 0
                        && policy.template.getMatchRule() <= NetworkTemplate.MATCH_MOBILE_4G) {
                    if (policy.limitBytes != NetworkPolicy.LIMIT_DISABLED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both lookups fetch their policies only through this method, so whatever call an override
     * makes is used everywhere.
     */
    protected NetworkPolicy[] getNetworkPolicies() throws SotiNetworkPolicyException {
        try {
            return networkPolicyManager.getNetworkPolicies();
        } catch (final RemoteException | SecurityException e) {
            Log.d("soti-mdm-service", String.format("[%s][getNetworkPolicies] Err: %s", getClass(), e));
            throw new SotiNetworkPolicyException(e);
        }
    }

    private NetworkPolicy findPolicyForTemplate(final NetworkTemplate template) throws SotiNetworkPolicyException {
        final NetworkPolicy[] networkPolicies = getNetworkPolicies();
        if (networkPolicies != null && networkPolicies.length > 0) {
            for (NetworkPolicy policy : networkPolicies) {
                // NetworkTemplate.equals decides the match; the first equal policy wins, and later
                // duplicates are ignored.
                if (policy.template.equals(template)) {
                    return policy;
                }
            }
        }
        return null;
    }

}
