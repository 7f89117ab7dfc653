/*
 * Stores a VPN profile as one UTF-8 string of NUL-separated fields and parses it back. Encoding
 * writes the name and then fourteen more fields, fifteen in all. Decoding accepts fourteen or
 * fifteen, filling a missing server certificate with an empty string.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * Implementation of VPN profile binary encoding/decoding.
 */
class VpnProfileCodec implements VpnProfileHelper {

	@Override
	public VpnProfileInfo decode(final String key, final byte[] values) throws UnsupportedEncodingException {
		if (key == null) {
			return null;
		}
		final String info = new String(values, "UTF-8");
		// A limit of -1 keeps trailing empty strings, so a profile whose last fields are blank
		// still splits into fifteen elements instead of fewer.
		final String[] elements = info.split("\0", -1);
		if ((elements.length < 14) || (elements.length > 15)) {
			return null;
		}
		VpnProfileInfo profile = new VpnProfileInfo(key);
		profile.profileName = elements[0];
		// A non-numeric type field throws NumberFormatException here instead of returning null.
		profile.vpnType = Integer.valueOf(elements[1]);
		// Only types 0 through TYPE_MAX (5) are accepted; for example, a stored 7 yields null.
		if ((profile.vpnType < 0) || (profile.vpnType > VpnProfileInfo.TYPE_MAX)) {
			return null;
		}
		applyProfileFields(elements, profile);
		return profile;
	}

	@Override
	public byte[] encode(final VpnProfileInfo profile) throws UnsupportedEncodingException {
		final StringBuilder buff = new StringBuilder(profile.profileName);
		appendProfileFields(profile, buff);
		return buff.toString().getBytes("UTF-8");
	}

	/**
	 * Append fields in VPN profile to string builder
	 *
	 * @param profile VPN profile to be appended
	 * @param buff    string builder
	 */
	private void appendProfileFields(final VpnProfileInfo profile, final StringBuilder buff) {
		buff.append('\0');
		buff.append(profile.vpnType);
		buff.append('\0');
		buff.append(profile.server);
		buff.append('\0');
		// Credentials are written only when saveLogin is set; otherwise both are stored empty and
		// do not come back on decode.
		buff.append(profile.saveLogin ? profile.username : "");
		buff.append('\0');
		buff.append(profile.saveLogin ? profile.password : "");
		buff.append('\0');
		buff.append(profile.dnsServers);
		buff.append('\0');
		buff.append(profile.searchDomains);
		buff.append('\0');
		buff.append(profile.routes);
		buff.append('\0');
		// The boolean is appended as the text true or false, which Boolean.valueOf reads back on
		// decode.
		buff.append(profile.mppe);
		buff.append('\0');
		buff.append(profile.l2tpSecret);
		buff.append('\0');
		buff.append(profile.ipsecIdentifier);
		buff.append('\0');
		buff.append(profile.ipsecSecret);
		buff.append('\0');
		buff.append(profile.ipsecUserCert);
		buff.append('\0');
		buff.append(profile.ipsecCaCert);
		buff.append('\0');
		buff.append(profile.ipsecServerCert);
	}

	/**
	 * Split string to VPN profile fields
	 *
	 * @param elements fields to split out
	 * @param profile  update VPN profile fields
	 */
	private void applyProfileFields(final String[] elements, final VpnProfileInfo profile) {
		profile.server = elements[2];
		profile.username = elements[3];
		profile.password = elements[4];
		profile.dnsServers = elements[5];
		profile.searchDomains = elements[6];
		profile.routes = elements[7];
		// Boolean.valueOf gives true only for the text true, ignoring case; anything else becomes
		// false.
		profile.mppe = Boolean.valueOf(elements[8]);
		profile.l2tpSecret = elements[9];
		profile.ipsecIdentifier = elements[10];
		profile.ipsecSecret = elements[11];
		profile.ipsecUserCert = elements[12];
		profile.ipsecCaCert = elements[13];
		profile.ipsecServerCert = (elements.length > 14) ? elements[14] : "";
		// saveLogin is not stored itself but inferred. For example, username bob with an empty
		// password gives true, and both empty gives false.
		profile.saveLogin = (!TextUtils.isEmpty(profile.username) || (!TextUtils.isEmpty(profile.password)));
	}

}
