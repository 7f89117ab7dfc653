/*
 * Checks the WifiManager that WifiManagerProvider builds for the Robolectric application. One test
 * takes a single network configuration through add, update, save and remove. The other applies a
 * static proxy, a PAC proxy and an empty proxy setting in turn to one WifiConfiguration, and reads
 * each back from it. JUnit creates a new test instance for each test, so the field initializer
 * asks the provider for a manager per test.
 */
package net.quaritor.mobicontrol.androidplus.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.IpConfiguration;
import android.net.wifi.WifiConfiguration;

import net.quaritor.mobicontrol.androidplus.wificonfiguration.WifiProxySettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiManagerTest {
    /**
     * The first test expects the provider to return WifiService80 in this environment, so a change
     * in how the provider picks its implementation shows up there first.
     */
    private final WifiManager manager = new WifiManagerProvider(RuntimeEnvironment.getApplication()).get();

    /**
     * Builds a bare configuration with only its SSID set, which is enough for both tests.
     */
    private static WifiConfiguration network(final String ssid) {
        final WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps a text SSID wrapped in double quotes, so network("office")
        // stores "office" with its surrounding quote marks.
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    @Test
    public void networksAreAddedUpdatedAndRemoved() {
        assertTrue(manager instanceof WifiService80);
        final int id = manager.addNetwork(network("office"));
        assertEquals(1, manager.getConfiguredNetworks().size());
        // Changes the entry as read back from the manager. Reading the list again afterwards shows
        // that the flag was stored through updateNetwork.
        final WifiConfiguration stored = manager.getConfiguredNetworks().get(0);
        stored.hiddenSSID = true;
        // Updating a network that already exists must answer the id that addNetwork gave it.
        assertEquals(id, manager.updateNetwork(stored));
        assertTrue(manager.getConfiguredNetworks().get(0).hiddenSSID);
        assertTrue(manager.saveConfiguration());
        assertTrue(manager.removeNetwork(id));
        assertTrue(manager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void proxySettingsReachTheConfiguration() {
        final WifiConfiguration config = network("office");
        manager.setHttpProxy(config, WifiProxySettingsInfo.newBuilder().withSSID("office")
                .withStaticSettings("proxy.example", 3128).withExclusions("intranet.example").build());
        assertEquals(IpConfiguration.ProxySettings.STATIC, config.getIpConfiguration().getProxySettings());
        assertEquals("proxy.example", config.getHttpProxy().getHost());
        assertEquals(3128, config.getHttpProxy().getPort());

        // A PAC setting replaces the static host and port set just before on the same
        // configuration.
        manager.setHttpProxy(config, WifiProxySettingsInfo.newBuilder().withPacFile("http://pac.example/proxy.pac").build());
        assertEquals("http://pac.example/proxy.pac", config.getHttpProxy().getPacFileUrl().toString());

        // A builder with nothing set clears the proxy: the settings go to NONE and getHttpProxy
        // answers null.
        manager.setHttpProxy(config, WifiProxySettingsInfo.newBuilder().build());
        assertEquals(IpConfiguration.ProxySettings.NONE, config.getIpConfiguration().getProxySettings());
        assertNull(config.getHttpProxy());
    }
}
