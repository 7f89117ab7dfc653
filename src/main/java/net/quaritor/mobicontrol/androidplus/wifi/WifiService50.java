/*
 * Replaces the WifiService40 proxy handling for newer SDK levels using IpConfiguration and
 * ProxyInfo, which also supports PAC URLs; all other Wi-Fi calls are inherited.
 */
package net.quaritor.mobicontrol.androidplus.wifi;

import android.content.Context;
import android.net.IpConfiguration;
import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import net.quaritor.mobicontrol.androidplus.wificonfiguration.WifiProxySettingsInfo;

/**
 * Implementation of {@link WifiManager} for Android 5.0+ devices.
 */
public class WifiService50 extends WifiService40 {

    WifiService50(final Context context){
        super(context);
    }

    @Override
    public void setHttpProxy(final WifiConfiguration config, final WifiProxySettingsInfo settings) {
        // The configuration's IpConfiguration is read, changed and then set back so the proxy
        // change is stored on config.
        IpConfiguration ipConfiguration = config.getIpConfiguration();

        // The proxy type is decided first and then passed to createProxyInfo so both steps use the
        // same choice.
        IpConfiguration.ProxySettings proxySettingsType = getProxySettings(settings);
        ipConfiguration.setProxySettings(proxySettingsType);
        ipConfiguration.setHttpProxy(createProxyInfo(proxySettingsType, settings));
        config.setIpConfiguration(ipConfiguration);
    }

    private ProxyInfo createProxyInfo(final IpConfiguration.ProxySettings proxySettings, final WifiProxySettingsInfo settings){
        ProxyInfo proxyInfo = null;

        // PAC builds the proxy from the parsed URL and STATIC from host, port and exclusion list;
        // NONE leaves the result null.
        if (proxySettings == IpConfiguration.ProxySettings.PAC) {
            proxyInfo = new ProxyInfo(Uri.parse(settings.getPacUrl()));
        } else if (proxySettings == IpConfiguration.ProxySettings.STATIC) {
            proxyInfo = new ProxyInfo(settings.getHost(), settings.getPort(), settings.getExclusionList());
        }
        return proxyInfo;
    }

    private static IpConfiguration.ProxySettings getProxySettings(final WifiProxySettingsInfo settings) {
        // A PAC URL takes priority over a host: with both set the type is PAC and the host is
        // ignored, and with neither it stays NONE.
        IpConfiguration.ProxySettings proxySettingsType = IpConfiguration.ProxySettings.NONE;
        if (!TextUtils.isEmpty(settings.getPacUrl())) {
            proxySettingsType = IpConfiguration.ProxySettings.PAC;
        } else if (!TextUtils.isEmpty(settings.getHost())) {
            proxySettingsType = IpConfiguration.ProxySettings.STATIC;
        }
        return proxySettingsType;
    }
}
