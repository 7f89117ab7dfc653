package net.quaritor.mobicontrol.enterprise.vpn;

import java.util.List;

/**
 * Provider interface for direct access to VPN service.
 */
public interface VpnProfileManager {
	/**
	 * API to set/update a VPN profile.
	 * <p>
	 * Note that there is no separate update API - if a profile exists with the same name, it will be updated.
	 *
	 * @param profile - profile to be set/updated
	 * @return boolean flag indicating a success/failure status of the operation
	 */
	boolean setProfile(VpnProfileInfo profile);

	/**
	 * API to delete the given VPN profile.
	 *
	 * @param profile name of the VPN profile to be deleted
	 * @return boolean flag indicating a success/failure status of the operation
	 */
	boolean deleteProfile(String profile);

	/**
	 * A list of all stored VPN profiles. Can be used to create a reference to VPN profile before make a call for delete/set.
	 *
	 * @return A list of all VPN profiles.
	 */
	List<VpnProfileInfo> listProfiles();
}
