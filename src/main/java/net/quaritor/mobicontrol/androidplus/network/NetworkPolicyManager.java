package net.quaritor.mobicontrol.androidplus.network;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiNetworkPolicyException;

/**
 * Interface that defines a set of methods when work on background data restrictions feature
 */
public interface NetworkPolicyManager {

    /**
     * Returns the state of the background data restriction
     *
     * @return true if the background data restricted enabled
     */
    boolean isBackgroundRestrictionEnabled() throws SotiNetworkPolicyException;

    /**
     * Sets the state of the background data restriction
     */
    void setBackgroundRestrictionState(boolean enabled) throws SotiNetworkPolicyException;


    /**
     * Returns the state of the per-network data limit
     *
     * @return true if the per-network data limit is enabled, false otherwise
     */
    boolean isDataUsageLimitEnabled(final String subscriberId) throws SotiNetworkPolicyException;
}
