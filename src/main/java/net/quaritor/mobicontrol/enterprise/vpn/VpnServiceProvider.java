/*
 * Builds a VPN profile manager that stores profiles through the given keystore helper, encoding
 * them with the NUL-separated codec. Each get() creates a new codec and manager that share that
 * one helper.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelper;

/**
 * Service provider implementation. Backed by {@link VpnProfileCodec} and {@link StoredVpnProfileManager}.
 */
public class VpnServiceProvider implements Provider<VpnProfileManager> {
	private final KeyStoreHelper keyStoreHelper;

	public VpnServiceProvider(final KeyStoreHelper keyStoreHelper) {
		this.keyStoreHelper = keyStoreHelper;
	}

	@Override
	public VpnProfileManager get() {
		VpnProfileHelper profileHelper = new VpnProfileCodec();
		return new StoredVpnProfileManager(keyStoreHelper, profileHelper);
	}
}
