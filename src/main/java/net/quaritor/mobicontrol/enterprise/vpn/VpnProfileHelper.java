/*
 * Converts between a VPN profile and its stored byte form, keyed by the profile's store
 * identifier.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import java.io.UnsupportedEncodingException;

public interface VpnProfileHelper {
	VpnProfileInfo decode(String profileId, byte[] data) throws UnsupportedEncodingException;

	byte[] encode(VpnProfileInfo profile) throws UnsupportedEncodingException;
}
