/*
 * Holds the settings of one VPN profile in public fields plus a private store key, and moves them
 * across processes as a Parcelable. Both the key and parcel constructors first set every string to
 * empty, the type to PPTP and mppe to true. The parcel form writes the sixteen public fields in a
 * fixed order but leaves out the key, so a profile read back from a parcel has an empty key.
 */
package net.quaritor.mobicontrol.enterprise.vpn;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple POJO class for VPN profile info used by VPN Manager.
 */
public final class VpnProfileInfo implements Parcelable {
	public String profileName;
	public int vpnType;
	public String server;
	public String dnsServers;
	public String searchDomains;
	public String routes;
	public String username;
	public String password;
	public boolean mppe;
	public String l2tpSecret;
	public String ipsecIdentifier;
	public String ipsecSecret;
	public String ipsecCaCert;
	public String ipsecServerCert;
	public String ipsecUserCert;
	/**
	 * Decides whether the codec stores the username and password.
	 */
	public boolean saveLogin;
	public static final int TYPE_PPTP = 0;
	public static final int TYPE_L2TP_IPSEC_PSK = 1;
	public static final int TYPE_L2TP_IPSEC_RSA = 2;
	public static final int TYPE_IPSEC_XAUTH_PSK = 3;
	public static final int TYPE_IPSEC_XAUTH_RSA = 4;
	public static final int TYPE_IPSEC_HYBRID_RSA = 5;
	/**
	 * Equals the highest type constant and bounds the range that decoding accepts.
	 */
	public static final int TYPE_MAX = 5;

	/**
	 * Identifies the stored entry; it is not written to parcels.
	 */
	private String key;

	public VpnProfileInfo() {
		this("");
	}

	public VpnProfileInfo(final Parcel in) {
		profileName = "";
		vpnType = TYPE_PPTP;
		server = "";
		dnsServers = "";
		searchDomains = "";
		routes = "";
		username = "";
		password = "";
		mppe = true;
		l2tpSecret = "";
		ipsecIdentifier = "";
		ipsecSecret = "";
		ipsecCaCert = "";
		ipsecServerCert = "";
		ipsecUserCert = "";
		key = "";

		// Fields must be read in exactly the order writeToParcel writes them, with both booleans
		// as single bytes where nonzero means true.
		profileName = in.readString();
		vpnType = in.readInt();
		server = in.readString();
		dnsServers = in.readString();
		searchDomains = in.readString();
		routes = in.readString();
		username = in.readString();
		password = in.readString();
		mppe = in.readByte() != 0;
		l2tpSecret = in.readString();
		ipsecIdentifier = in.readString();
		ipsecSecret = in.readString();
		ipsecCaCert = in.readString();
		ipsecServerCert = in.readString();
		ipsecUserCert = in.readString();
		saveLogin = in.readByte() != 0;
	}

	/**
	 * The codec calls this when decoding, passing the store key before filling the fields from the
	 * stored entry.
	 */
	public VpnProfileInfo(final String key) {
		profileName = "";
		vpnType = TYPE_PPTP;
		server = "";
		dnsServers = "";
		searchDomains = "";
		routes = "";
		username = "";
		password = "";
		mppe = true;
		l2tpSecret = "";
		ipsecIdentifier = "";
		ipsecSecret = "";
		ipsecCaCert = "";
		ipsecServerCert = "";
		ipsecUserCert = "";
		this.key = "";

		this.key = key;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(profileName);
		dest.writeInt(vpnType);
		dest.writeString(server);
		dest.writeString(dnsServers);
		dest.writeString(searchDomains);
		dest.writeString(routes);
		dest.writeString(username);
		dest.writeString(password);
		// Booleans go out as one byte, 1 or 0.
		dest.writeByte((byte) (mppe ? 1 : 0));
		dest.writeString(l2tpSecret);
		dest.writeString(ipsecIdentifier);
		dest.writeString(ipsecSecret);
		dest.writeString(ipsecCaCert);
		dest.writeString(ipsecServerCert);
		dest.writeString(ipsecUserCert);
		dest.writeByte((byte) (saveLogin ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// No file descriptors are included, so no content flags are reported.
		return 0;
	}

	/**
	 * CREATOR is the static field the Parcelable mechanism looks up to rebuild instances from a
	 * parcel.
	 */
	public static final Creator<VpnProfileInfo> CREATOR = new Creator<VpnProfileInfo>() {
		@Override
		public VpnProfileInfo createFromParcel(final Parcel in) {
			return new VpnProfileInfo(in);
		}

		@Override
		public VpnProfileInfo[] newArray(final int size) {
			return new VpnProfileInfo[size];
		}
	};

	@Override
	public String toString() {
		// Lists every public field but not the key.
		return "VpnProfileInfo{"
				+ "profileName='" + profileName + '\''
				+ ", vpnType=" + vpnType + "', "
				+ "server=" + server + "', "
				+ "dnsServers=" + dnsServers + "', "
				+ "searchDomains=" + searchDomains + "', "
				+ "routes=" + routes + "', "
				+ "username='" + username + '\''
				+ ", password='" + password + '\''
				+ ", mppe='" + mppe + '\''
				+ ", l2tpSecret='" + l2tpSecret + '\''
				+ ", ipsecIdentifier='" + ipsecIdentifier + '\''
				+ ", ipsecSecret='" + ipsecSecret + '\''
				+ ", ipsecCaCert='" + ipsecCaCert + '\''
				+ ", ipsecServerCert='" + ipsecServerCert + '\''
				+ ", ipsecUserCert='" + ipsecUserCert + '\''
				+ ", saveLogin='" + saveLogin + '}';
	}

	/**
	 * Returns the store key, which StoredVpnProfileManager reuses to overwrite or delete an
	 * existing entry.
	 */
	public String getKey() {
		return key;
	}
}
