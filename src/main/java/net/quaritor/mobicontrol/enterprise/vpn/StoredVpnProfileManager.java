package net.quaritor.mobicontrol.enterprise.vpn;

import android.os.Build;
import android.text.TextUtils;
import android.util.Slog;

import com.google.common.base.Optional;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.enterprise.cert.KeyStoreHelper;

/**
 * Implementation of {@link VpnProfileManager} that relies on pre-packaged keystore accessor
 * {@link KeyStoreHelper} and profile encoder {@link VpnProfileHelper}.
 * <p>
 * Provides basic CRUD operations and setup policy logic.
 */
class StoredVpnProfileManager implements VpnProfileManager {
	private final KeyStoreHelper keyStoreHelper;
	private final VpnProfileHelper profileHelper;

	/**
	 * Constructs an instance of {@link StoredVpnProfileManager} with given keyStoreHelper and profileHelper.
	 */
	StoredVpnProfileManager(final KeyStoreHelper keyStoreHelper, final VpnProfileHelper profileHelper) {
		this.keyStoreHelper = keyStoreHelper;
		this.profileHelper = profileHelper;
	}

	@Override
	public boolean setProfile(final VpnProfileInfo profile) {
		boolean status = false;
		// A null profile or an empty name returns false without touching the store.
		if (profile != null && !TextUtils.isEmpty(profile.profileName)) {
			final Optional<VpnProfileInfo> oldProfile = findProfile(profile.profileName);
			// Reusing the existing key overwrites that entry in place, so each name maps to one
			// stored entry.
			final String key = oldProfile.isPresent() ? oldProfile.get().getKey() : generateProfileKey();

			try {
				// The last argument is 1 on Jelly Bean MR2 and later, otherwise 0.
				status = keyStoreHelper.insertKeyPairRaw("VPN_" + key, profileHelper.encode(profile), -1,
						Build.VERSION.SDK_INT >= AndroidVersionInfo.JELLY_BEAN_MR2.getApiLevel() ? 1 : 0);
				Slog.v("soti-mdm-service", String.format("VPN profile '%s' set, status=%s", profile.profileName, status));
			} catch (final UnsupportedEncodingException e) {
				Slog.e("soti-mdm-service", "Error creating VPN profile, err=" + e);
			}
		}
		return status;
	}

	@Override
	public boolean deleteProfile(final String profileName) {
		boolean status;
		final Optional<VpnProfileInfo> oldProfile = findProfile(profileName);

		// Short-circuits, so nothing is removed when no profile has this name.
		status = oldProfile.isPresent() && keyStoreHelper.removeKeyRaw("VPN_" + oldProfile.get().getKey());
		Slog.v("soti-mdm-service", String.format("VPN profile '%s' delete, status=%s", profileName, status));
		return status;
	}

	@Override
	public List<VpnProfileInfo> listProfiles() {
		List<VpnProfileInfo> profileList = new ArrayList<>();
		// Returned keys get "VPN_" prepended again for lookups, so they are treated as unprefixed.
		final String[] keys = keyStoreHelper.peekKeysRaw("VPN_");

		if (keys != null && keys.length > 0) {
			for (final String key : keys) {
				VpnProfileInfo profile = null;
				try {
					profile = profileHelper.decode(key, keyStoreHelper.getKeyValueRaw("VPN_" + key));
				} catch (final UnsupportedEncodingException e) {
					Slog.e("soti-mdm-service", "Error retrieving VPN profile from store, err=" + e);
				}
				// Entries that fail to decode or have an empty name are skipped silently.
				if (profile != null && !TextUtils.isEmpty(profile.profileName)) {
					profileList.add(profile);
				}
			}
		}
		return profileList;
	}

	/**
	 * Generate a profile key from the current time in hex, incremented until no stored entry uses it.
	 *
	 * @return a new, currently unused key
	 */
	private String generateProfileKey() {
		// For example, time 1700000000000 gives key "18bcfe56800"; if that is taken, "18bcfe56801"
		// is tried next.
		long keyTime = System.currentTimeMillis();
		while (keyStoreHelper.getKeyValueRaw("VPN_" + Long.toHexString(keyTime)) != null) {
			keyTime++;
		}
		return Long.toHexString(keyTime);
	}

	/**
	 * Find a stored profile with the given name. Stored entries can only be addressed by a key
	 * (a hex timestamp string), so each one is loaded and decoded to compare its name.
	 *
	 * @param name Name of the profile to be found
	 * @return the located profile, absent if not found
	 */
	private Optional<VpnProfileInfo> findProfile(final String name) {
		final String[] keys = keyStoreHelper.peekKeysRaw("VPN_");

		if (keys != null && keys.length > 0) {
			for (final String key : keys) {
				VpnProfileInfo profile = null;
				try {
					profile = profileHelper.decode(key, keyStoreHelper.getKeyValueRaw("VPN_" + key));
				} catch (final UnsupportedEncodingException e) {
					Slog.e("soti-mdm-service", "Error retrieving VPN profile from store, err=" + e);
				}
				// The first match wins; if several entries share a name, only that one is
				// returned.
				if (profile != null && profile.profileName.equals(name)) {
					return Optional.of(profile);
				}
			}
		}
		return Optional.absent();
	}
}
