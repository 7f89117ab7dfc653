/*
 * Tests the VpnProfileManager that VpnServiceProvider builds over a key store helper. Profiles are
 * kept only while the shared KeyStore is unlocked. Setting a profile again under the same name
 * replaces it, and deleting reports whether a profile was there. The store is reset after each
 * test, so each test starts locked and empty.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.security.KeyStore;

import java.util.List;

import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelperProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpnProfileManagerTest {

    @After
    public void resetKeyStore() {
        KeyStore.getInstance().reset();
    }

    private static VpnProfileInfo profile(final String name, final String server) {
        final VpnProfileInfo profile = new VpnProfileInfo();
        profile.profileName = name;
        profile.vpnType = VpnProfileInfo.TYPE_L2TP_IPSEC_PSK;
        profile.server = server;
        profile.username = "user";
        profile.ipsecSecret = "psk";
        return profile;
    }

    @Test
    public void profilesAreSetListedUpdatedAndDeleted() {
        final VpnProfileManager manager = new VpnServiceProvider(new KeyStoreHelperProvider().get()).get();
        // The store must be unlocked before any profile is set; the second test shows that a
        // locked store keeps nothing.
        KeyStore.getInstance().unlock("store-pin");

        assertTrue(manager.setProfile(profile("office", "vpn.example.com")));
        assertTrue(manager.setProfile(profile("lab", "lab.example.com")));
        // Reusing the name "office" replaces that profile, so the list below holds two profiles,
        // not three.
        assertTrue(manager.setProfile(profile("office", "vpn2.example.com")));

        final List<VpnProfileInfo> profiles = manager.listProfiles();
        assertEquals(2, profiles.size());
        for (final VpnProfileInfo stored : profiles) {
            if (stored.profileName.equals("office")) {
                assertEquals("vpn2.example.com", stored.server);
                // The IPsec pre-shared key survives being stored and read back.
                assertEquals("psk", stored.ipsecSecret);
            }
        }

        assertTrue(manager.deleteProfile("office"));
        // A second delete finds nothing and returns false.
        assertFalse(manager.deleteProfile("office"));
        // Only "lab" remains after "office" is deleted.
        assertEquals("lab", manager.listProfiles().get(0).profileName);
        // A profile with an empty name is refused.
        assertFalse(manager.setProfile(profile("", "x")));
    }

    @Test
    public void lockedKeyStoreKeepsNoProfile() {
        final VpnProfileManager manager = new VpnServiceProvider(new KeyStoreHelperProvider().get()).get();
        // With the store still locked, setProfile returns false and nothing is listed.
        assertFalse(manager.setProfile(profile("office", "vpn.example.com")));
        assertTrue(manager.listProfiles().isEmpty());
    }
}
