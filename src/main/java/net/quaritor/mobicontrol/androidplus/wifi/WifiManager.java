package net.quaritor.mobicontrol.androidplus.wifi;

import android.net.wifi.WifiConfiguration;

import java.util.List;

import net.quaritor.mobicontrol.androidplus.wificonfiguration.WifiProxySettingsInfo;

/**
 * This is a version-neutral facade over the platform Wi-Fi manager. It shares the platform class's
 * simple name, so implementations refer to android.net.wifi.WifiManager by its full name.
 * WifiManagerProvider picks the implementation by API level. Network IDs returned here may change
 * after saveConfiguration, so look them up again afterwards. setHttpProxy only edits the passed
 * configuration in memory. The proxy takes effect only once that configuration goes through
 * addNetwork or updateNetwork.
 */
public interface WifiManager {

    /**
     * Adds a network configuration <i>if it does not already exist</i>.
     * @param config adding network configuration
     * @return The network ID of the existing or added configuration.  A negative number
     * indicates failure.  You can use this return value to update existing network
     * configurations by explicitly setting the {@link WifiConfiguration#networkId} field.
     */
    int addNetwork(final WifiConfiguration config);

    /**
     * Updates a network configuration if it "exists".
     * @param config to be updated
     * @return The {@link WifiConfiguration#networkId} when the update was performed. -1 if
     * it didn't "exist".
     * The definition of "exists" is implementation specific.  For previous
     * implementations this matched the {@link WifiConfiguration#networkId} field.
     * For newer versions this matches a set of identifying fields.
     */
    int updateNetwork(final WifiConfiguration config);

    /**
     * Remove the specified network from the list of configured networks.
     * @param networkId the ID of the network to remove
     * @return true if the operation succeeded
     */
    boolean removeNetwork(final int networkId);

    /**
     * Return a list of all the networks configured for the current foreground
     * user.
     * @return a list of all configured networks
     */
    List<WifiConfiguration> getConfiguredNetworks();

    /**
     * Set http proxy configuration for {@link WifiConfiguration}
     *
     * @param config {@link WifiConfiguration} to set http proxy settings
     * @param settings {@link WifiProxySettingsInfo} for proxy configuration
     */
    void setHttpProxy(final WifiConfiguration config, final WifiProxySettingsInfo settings);

    /**
     * Tell the supplicant to persist the current list of configured networks.
     * <p>
     * Note: It is possible for this method to change the network IDs of
     * existing networks. You should assume the network IDs can be different after
     * calling this method.
     *
     * @return {@code true} if the operation succeeded
     */
    boolean saveConfiguration();

    /**
     * Return whether Wi-Fi is enabled or disabled.
     * @return {@code true} if Wi-Fi is enabled
     */
    boolean isWifiEnabled();

    /**
     * Enable or disable Wi-Fi.
     * @param enabled rather enable or disable Wi-Fi
     */
    void setWifiEnabled(final boolean enabled);

    /**
     * Allow a previously configured network to be associated with.
     * @param netId the ID of the network as returned by {@link #addNetwork(WifiConfiguration)} or
     * {@link #getConfiguredNetworks()}
     * @param disableOthers If true, disable all other networks.
     * @return {@code true} if the operation succeeded
     */
    boolean enableNetwork(final int netId, final boolean disableOthers);

    /**
     * Disallow a previously configured network from being associated with.
     * @param netId the ID of the network as returned by {@link #addNetwork(WifiConfiguration)} or
     * {@link #getConfiguredNetworks()}
     * @return {@code true} if the operation succeeded
     */
    boolean disableNetwork(final int netId);
}
