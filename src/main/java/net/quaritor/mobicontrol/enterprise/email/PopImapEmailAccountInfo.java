/*
 * Carries POP or IMAP account settings across a Parcel, covering the incoming and outgoing server,
 * port, SSL choice and outgoing login. Each subclass part is written after the base class writes
 * its own, and the Parcel constructor reads the fields back in exactly that order. CREATOR
 * rebuilds instances through that constructor.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.os.Parcel;
import android.os.Parcelable;

public class PopImapEmailAccountInfo extends BaseEmailAccountInfo {

    public String incomingProtocol;
    public String incomingHost;
    public int incomingPort;
    public boolean incomingUseSSL;

    public String outgoingProtocol;
    public String outgoingHost;
    public int outgoingPort;
    public boolean outgoingUseSSL;
    public boolean outgoingRequireLogin;
    public String outgoingUserLogin;
    public String outgoingUserPassword;


    /**
     * Both overrides delegate to helper methods, so createFromParcel always uses the Parcel
     * constructor and newArray returns an array of nulls of the given size.
     */
    public static final Parcelable.Creator<PopImapEmailAccountInfo> CREATOR = new Parcelable.Creator<PopImapEmailAccountInfo>() {
        @Override
        public PopImapEmailAccountInfo createFromParcel(Parcel source) {
            return createFromParcelImpl(source);
        }

        @Override
        public PopImapEmailAccountInfo[] newArray(int size) {
            return createArrayImpl(size);
        }

        public PopImapEmailAccountInfo createFromParcelImpl(Parcel source) {
            return new PopImapEmailAccountInfo(source);
        }

        public PopImapEmailAccountInfo[] createArrayImpl(int size) {
            return new PopImapEmailAccountInfo[size];
        }
    };


    public PopImapEmailAccountInfo() {
        super();
    }

    /**
     * Reads must mirror writeToParcel field for field, because a Parcel has no field names and any
     * change in order would shift every later value.
     */
    public PopImapEmailAccountInfo(Parcel source) {
        super(source);
        incomingProtocol = source.readString();
        incomingHost = source.readString();
        incomingPort = source.readInt();
        // Booleans travel as a single byte, and any byte other than 1 is read back as false.
        incomingUseSSL = source.readByte() == 1;
        outgoingProtocol = source.readString();
        outgoingHost = source.readString();
        outgoingPort = source.readInt();
        outgoingUseSSL = source.readByte() == 1;
        outgoingRequireLogin = source.readByte() == 1;
        outgoingUserLogin = source.readString();
        outgoingUserPassword = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first, so its fields come before this class's fields in the
        // Parcel, matching super(source) in the reading constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(incomingProtocol);
        dest.writeString(incomingHost);
        dest.writeInt(incomingPort);
        // Each boolean is written as the byte 1 or 0, matching the reader's comparison with 1.
        dest.writeByte((byte) (incomingUseSSL ? 1 : 0));
        dest.writeString(outgoingProtocol);
        dest.writeString(outgoingHost);
        dest.writeInt(outgoingPort);
        dest.writeByte((byte) (outgoingUseSSL ? 1 : 0));
        dest.writeByte((byte) (outgoingRequireLogin ? 1 : 0));
        dest.writeString(outgoingUserLogin);
        dest.writeString(outgoingUserPassword);
    }

    @Override
    public String toString() {
        // The base class's toString text is appended directly after the outgoingUserPassword
        // value, with no separator between them.
        return "PopImapEmailAccountInfo{" +
                "incomingProtocol='" + incomingProtocol + '\'' +
                ", incomingHost='" + incomingHost + '\'' +
                ", incomingPort=" + incomingPort +
                ", incomingUseSSL=" + incomingUseSSL +
                ", outgoingProtocol='" + outgoingProtocol + '\'' +
                ", outgoingHost='" + outgoingHost + '\'' +
                ", outgoingPort=" + outgoingPort +
                ", outgoingUseSSL=" + outgoingUseSSL +
                ", outgoingRequireLogin=" + outgoingRequireLogin +
                ", outgoingUserLogin='" + outgoingUserLogin + '\'' +
                ", outgoingUserPassword='" + outgoingUserPassword + '\'' +
                super.toString();
    }

}
