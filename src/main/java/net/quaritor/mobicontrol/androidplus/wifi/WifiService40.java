/*
 * Adapts the platform Wi-Fi manager to the app's WifiManager interface. Most methods forward
 * directly, while setHttpProxy edits the supplied WifiConfiguration in place through its
 * linkProperties. Subclasses for newer SDK levels reuse the forwarding methods and replace the
 * proxy handling and saving.
 */
package net.quaritor.mobicontrol.androidplus.wifi;

import android.content.Context;
import android.net.ProxyProperties;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import java.util.List;

import net.quaritor.mobicontrol.androidplus.wificonfiguration.WifiProxySettingsInfo;

/**
 * Implementation of {@link WifiManager} interface based on Android 4.0 APIs
 */
public class WifiService40 implements WifiManager{

    /**
     * Fully qualified because the implemented interface has the same simple name.
     */
    private final android.net.wifi.WifiManager wifiManager;

    WifiService40(final Context context){
        wifiManager = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public int addNetwork(final WifiConfiguration config) {
        return wifiManager.addNetwork(config);
    }

    @Override
    public int updateNetwork(final WifiConfiguration config) {
        return wifiManager.updateNetwork(config);
    }

    @Override
    public boolean removeNetwork(final int netId) {
        return wifiManager.removeNetwork(netId);
    }

    @Override
    public List<WifiConfiguration> getConfiguredNetworks() throws SecurityException {
        return wifiManager.getConfiguredNetworks();
    }

    @Override
    public void setHttpProxy(final WifiConfiguration config, final WifiProxySettingsInfo settings) {
        // A PAC URL is rejected before anything on config changes, so a failed call leaves the
        // configuration as it was.
        if (!TextUtils.isEmpty(settings.getPacUrl())) {
            throw new UnsupportedOperationException("Proxy-PAC configuration is not supported");
        }

        // A non-empty host selects a static proxy built from host, port and exclusion list; an
        // empty or null host sets NONE with a null proxy. Only the passed object changes here, and
        // nothing is sent to the system by this method.
        if (!TextUtils.isEmpty(settings.getHost())) {
            config.proxySettings = WifiConfiguration.ProxySettings.STATIC;
            config.linkProperties.setHttpProxy(new ProxyProperties(settings.getHost(), settings.getPort(), settings.getExclusionList()));
        }
        else {
            config.proxySettings = WifiConfiguration.ProxySettings.NONE;
            config.linkProperties.setHttpProxy(null);
        }
    }

    @Override
    public boolean saveConfiguration() {
        return wifiManager.saveConfiguration();
    }

    @Override
    public boolean isWifiEnabled() {
        // Only WIFI_STATE_ENABLED counts, so transitional states such as enabling or disabling
        // report false.
        return wifiManager.getWifiState() == android.net.wifi.WifiManager.WIFI_STATE_ENABLED;
    }

    @Override
    public void setWifiEnabled(final boolean enabled) {
        wifiManager.setWifiEnabled(enabled);
    }

    @Override
    public boolean enableNetwork(final int netId, final boolean disableOthers) {
        return wifiManager.enableNetwork(netId, disableOthers);
    }

    @Override
    public boolean disableNetwork(final int netId) {
        return wifiManager.disableNetwork(netId);
    }
}
