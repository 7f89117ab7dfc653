/*
 * Adds domain, user name, server address, SSL and client-certificate settings to the shared email
 * account fields, and moves them between processes as a Parcelable. writeToParcel writes the base
 * fields first and then this class's fields. The Parcel constructor reads them back in that same
 * order, starting with super(parcel), so both lists must change together. CREATOR is what Android
 * calls to rebuild an instance from a Parcel.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.os.Parcel;
import android.os.Parcelable;

public class EasEmailAccountInfo extends BaseEmailAccountInfo {
    public String domain;
    public String userName;
    public String serverAddress;
    public boolean useSecureSSL;
    public boolean acceptAllSslCerts;
    public String clientCertAlias;
    public int maxCalenderLookback;

    /**
     * Must read fields in exactly the order writeToParcel writes them. A boolean comes back true
     * only for a byte of 1, which is what writeToParcel writes for true.
     */
    public EasEmailAccountInfo(final Parcel parcel) {
	super(parcel);
	domain = parcel.readString();
	userName = parcel.readString();
	serverAddress = parcel.readString();
	useSecureSSL = parcel.readByte() == 1;
	acceptAllSslCerts = parcel.readByte() == 1;
	clientCertAlias = parcel.readString();
	maxCalenderLookback = parcel.readInt();
    }

    public EasEmailAccountInfo() {
	super();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
	// Base fields go first so this stream stays aligned with the Parcel constructor, which calls
	// super(parcel) before reading these.
	super.writeToParcel(dest, flags);
	dest.writeString(domain);
	dest.writeString(userName);
	dest.writeString(serverAddress);
	dest.writeByte((byte) (useSecureSSL ? 1 : 0));
	dest.writeByte((byte) (acceptAllSslCerts ? 1 : 0));
	dest.writeString(clientCertAlias);
	dest.writeInt(maxCalenderLookback);
    }

    @Override
    public int describeContents() {
	return 0;
    }

    public static final Parcelable.Creator<EasEmailAccountInfo> CREATOR = new Parcelable.Creator<EasEmailAccountInfo>() {
	@Override
	public EasEmailAccountInfo createFromParcel(final Parcel parcel) {
	    return new EasEmailAccountInfo(parcel);
	}

	@Override
	public EasEmailAccountInfo[] newArray(final int size) {
	    return new EasEmailAccountInfo[size];
	}
    };

    @Override
    public String toString() {
	// The base toString starts with a comma and ends with the closing brace, so the two join into
	// one record, with the password shown only as '*'.
	return "EasEmailAccountInfo{" +
		"domain='" + domain + '\'' +
		", userName='" + userName + '\'' +
		", serverAddress='" + serverAddress + '\'' +
		", useSecureSSL=" + useSecureSSL +
		", acceptAllSslCerts=" + acceptAllSslCerts +
		", clientCertAlias='" + clientCertAlias + '\'' +
		", maxCalenderLookback=" + maxCalenderLookback +
		super.toString();
    }
}
