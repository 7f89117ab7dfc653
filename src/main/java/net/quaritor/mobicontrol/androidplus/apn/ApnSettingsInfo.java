package net.quaritor.mobicontrol.androidplus.apn;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents an APN record and its attributes (key row value pairs).
 */
public final class ApnSettingsInfo implements Parcelable {

    /** APN Name. */
    public String apnName;

    /** APN Type. */
    public String apnType;

    /** Display Name. */
    public String displayName;

    /** Authentication Type. */
    public int authType;

    /** MCC. */
    public String mcc;

    /** MNC. */
    public String mnc;

    /** MMS Server. */
    public String mmscServer;

    /** MMS Port. */
    public String mmsPort;

    /** MMS Proxy. */
    public String mmsProxy;

    /** Server. */
    public String server;

    /** Port. */
    public String port;

    /** Proxy. */
    public String proxy;

    /** User Name. */
    public String user;

    /** Password. */
    public String password;

    /** Indicates whether the APN record should be updated/set as the default record. */
    public boolean isDefaultFlag;

    /** Index position. */
    public int index;

    /** GUID. */
    public String guid;

    /** MDM ID. */
    public long mdmId;

    /** Protocol. */
    public String protocol;

    /** Roaming protocol. */
    public String roamingProtocol;

    /** Bearer type. */
    public int bearer;

    /** MVNO type. */
    public String mvnoType;

    /** MVNO matched data. */
    public String mvnoMatchedData;

    /**
     * Private constructor.
     *
     * @param builder the builder instance.
     */
    private ApnSettingsInfo(Builder builder) {
        // Copies every builder value as it stands, with no checks. A null passed to a with-method
        // stays null in the record.
        apnName = builder.apnName;
        apnType = builder.apnType;
        displayName = builder.displayName;
        authType = builder.authType;
        mcc = builder.mcc;
        mnc = builder.mnc;
        mmscServer = builder.mmscServer;
        mmsPort = builder.mmsPort;
        mmsProxy = builder.mmsProxy;
        server = builder.server;
        port = builder.port;
        proxy = builder.proxy;
        user = builder.user;
        password = builder.password;
        isDefaultFlag = builder.isDefaultFlag;
        index = builder.index;
        guid = builder.guid;
        mdmId = builder.mdmId;
        protocol = builder.protocol;
        roamingProtocol = builder.roamingProtocol;
        bearer = builder.bearer;
        mvnoType = builder.mvnoType;
        mvnoMatchedData = builder.mvnoMatchedData;
    }

    /**
     * @return a new instance of the builder.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Protected constructor for the parcelable.
     *
     * @param in the parcel instance that will be read from.
     */
    protected ApnSettingsInfo(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them, and with the same
        // types. Reordering, adding or removing a field on one side only shifts every later value
        // and corrupts the object.
        apnName = in.readString();
        apnType = in.readString();
        displayName = in.readString();
        authType = in.readInt();
        mcc = in.readString();
        mnc = in.readString();
        mmscServer = in.readString();
        mmsPort = in.readString();
        mmsProxy = in.readString();
        server = in.readString();
        port = in.readString();
        proxy = in.readString();
        user = in.readString();
        password = in.readString();
        // Parcel has no boolean read or write here, so the flag travels as one byte; any non-zero
        // byte reads back as true.
        isDefaultFlag = in.readByte() != 0;
        index = in.readInt();
        guid = in.readString();
        mdmId = in.readLong();
        protocol = in.readString();
        roamingProtocol = in.readString();
        bearer = in.readInt();
        mvnoType = in.readString();
        mvnoMatchedData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format that the Parcel constructor relies on, so keep both lists
        // in step. A new field must be added at the same position in both.
        dest.writeString(apnName);
        dest.writeString(apnType);
        dest.writeString(displayName);
        dest.writeInt(authType);
        dest.writeString(mcc);
        dest.writeString(mnc);
        dest.writeString(mmscServer);
        dest.writeString(mmsPort);
        dest.writeString(mmsProxy);
        dest.writeString(server);
        dest.writeString(port);
        dest.writeString(proxy);
        dest.writeString(user);
        dest.writeString(password);
        // Written as 1 or 0 because the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isDefaultFlag ? 1 : 0));
        dest.writeInt(index);
        dest.writeString(guid);
        dest.writeLong(mdmId);
        dest.writeString(protocol);
        dest.writeString(roamingProtocol);
        dest.writeInt(bearer);
        dest.writeString(mvnoType);
        dest.writeString(mvnoMatchedData);
    }

    @Override
    public String toString() {
        // The password and user fields are left out of this text, unlike every other field.
        return "ApnSettingsInfo{" +
                "apnName='" + apnName + '\'' +
                ", apnType='" + apnType + '\'' +
                ", displayName='" + displayName + '\'' +
                ", authType=" + authType +
                ", mcc='" + mcc + '\'' +
                ", mnc='" + mnc + '\'' +
                ", mmscServer='" + mmscServer + '\'' +
                ", mmsPort='" + mmsPort + '\'' +
                ", mmsProxy='" + mmsProxy + '\'' +
                ", server='" + server + '\'' +
                ", port='" + port + '\'' +
                ", proxy='" + proxy + '\'' +
                ", isDefaultFlag=" + isDefaultFlag +
                ", index=" + index +
                ", guid='" + guid + '\'' +
                ", mdmId=" + mdmId +
                ", protocol='" + protocol + '\'' +
                ", roamingProtocol='" + roamingProtocol + '\'' +
                ", bearer=" + bearer +
                ", mvnoType='" + mvnoType + '\'' +
                ", mvnoMatchedData='" + mvnoMatchedData + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Equality covers every field, including index, mdmId, guid and isDefaultFlag. Two records
        // that describe the same APN settings still differ if any bookkeeping value differs.
        if (this == o) return true;
        // The getClass() check matches only exact ApnSettingsInfo instances. The class is final,
        // so no subclass can appear here.
        if (o == null || getClass() != o.getClass()) return false;

        ApnSettingsInfo that = (ApnSettingsInfo) o;

        if (authType != that.authType) return false;
        if (isDefaultFlag != that.isDefaultFlag) return false;
        if (index != that.index) return false;
        if (mdmId != that.mdmId) return false;
        if (bearer != that.bearer) return false;
        // Strings are compared null-safely: two nulls are equal, while null and an empty string
        // are not. Builder defaults are empty strings, but the public fields and the parcel can
        // still hold null.
        if (mmsPort != null ? !mmsPort.equals(that.mmsPort) : that.mmsPort != null) return false;
        if (port != null ? !port.equals(that.port) : that.port != null) return false;
        if (apnName != null ? !apnName.equals(that.apnName) : that.apnName != null) return false;
        if (apnType != null ? !apnType.equals(that.apnType) : that.apnType != null) return false;
        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null)
            return false;
        if (mcc != null ? !mcc.equals(that.mcc) : that.mcc != null) return false;
        if (mnc != null ? !mnc.equals(that.mnc) : that.mnc != null) return false;
        if (mmscServer != null ? !mmscServer.equals(that.mmscServer) : that.mmscServer != null)
            return false;
        if (mmsProxy != null ? !mmsProxy.equals(that.mmsProxy) : that.mmsProxy != null)
            return false;
        if (server != null ? !server.equals(that.server) : that.server != null) return false;
        if (proxy != null ? !proxy.equals(that.proxy) : that.proxy != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        if (password != null ? !password.equals(that.password) : that.password != null)
            return false;
        if (guid != null ? !guid.equals(that.guid) : that.guid != null) return false;
        if (protocol != null ? !protocol.equals(that.protocol) : that.protocol != null)
            return false;
        if (roamingProtocol != null ? !roamingProtocol.equals(that.roamingProtocol) : that.roamingProtocol != null)
            return false;
        if (mvnoType != null ? !mvnoType.equals(that.mvnoType) : that.mvnoType != null)
            return false;
        return mvnoMatchedData != null ? mvnoMatchedData.equals(that.mvnoMatchedData) : that.mvnoMatchedData == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal records always hash alike. A field added to
        // equals must be added here too, or hash-based collections will misbehave.
        int result = apnName != null ? apnName.hashCode() : 0;
        result = 31 * result + (apnType != null ? apnType.hashCode() : 0);
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + authType;
        result = 31 * result + (mcc != null ? mcc.hashCode() : 0);
        result = 31 * result + (mnc != null ? mnc.hashCode() : 0);
        result = 31 * result + (mmscServer != null ? mmscServer.hashCode() : 0);
        result = 31 * result + (mmsPort != null ? mmsPort.hashCode() : 0);
        result = 31 * result + (mmsProxy != null ? mmsProxy.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + (port != null ? port.hashCode() : 0);
        result = 31 * result + (proxy != null ? proxy.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (password != null ? password.hashCode() : 0);
        result = 31 * result + (isDefaultFlag ? 1 : 0);
        result = 31 * result + index;
        result = 31 * result + (guid != null ? guid.hashCode() : 0);
        // Folds the high 32 bits of the long into the low 32, as Long.hashCode does. For example,
        // an mdmId of -1 becomes 0, because -1 XOR (-1 >>> 32) is 0xFFFFFFFF00000000, whose low 32
        // bits are zero.
        result = 31 * result + (int) (mdmId ^ (mdmId >>> 32));
        result = 31 * result + (protocol != null ? protocol.hashCode() : 0);
        result = 31 * result + (roamingProtocol != null ? roamingProtocol.hashCode() : 0);
        result = 31 * result + bearer;
        result = 31 * result + (mvnoType != null ? mvnoType.hashCode() : 0);
        result = 31 * result + (mvnoMatchedData != null ? mvnoMatchedData.hashCode() : 0);
        return result;
    }


    /**
     * The Android parcel framework requires this static CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<ApnSettingsInfo> CREATOR = new Creator<ApnSettingsInfo>() {
        @Override
        public ApnSettingsInfo createFromParcel(Parcel in) {
            return new ApnSettingsInfo(in);
        }

        @Override
        public ApnSettingsInfo[] newArray(int size) {
            return new ApnSettingsInfo[size];
        }
    };

    /**
     * A builder for the {@link ApnSettingsInfo} class.
     */
    public static final class Builder {
        /**
         * Defaults apply to anything the caller never sets: strings start empty, the display name
         * starts as "Untitled", and numbers start at zero.
         */
        private String apnName = "";
        private String apnType = "";
        private String displayName = "Untitled";
        private int authType = 0;
        private String mcc = "";
        private String mnc = "";
        private String mmscServer = "";
        private String mmsPort = "";
        private String mmsProxy = "";
        private String server = "";
        private String port = "";
        private String proxy = "";
        private String user = "";
        private String password = "";
        private String protocol = "";
        private String roamingProtocol = "";
        private int bearer = 0;
        private String mvnoType = "";
        private String mvnoMatchedData = "";
        private boolean isDefaultFlag = false;
        /**
         * index and mdmId both start at -1, which separates a record that was never given a value
         * from a real zero position or ID.
         */
        private int index = -1;
        private String guid = "";
        private long mdmId = -1;

        /**
         * Private so that newBuilder() is the only way to get a Builder.
         */
        private Builder() {
        }

        /**
         * Set the APN name.
         *
         * @param val the APN name.
         * @return a reference to this Builder instance.
         */
        public Builder withApnName(String val) {
            apnName = val;
            return this;
        }

        /**
         * Set the APN Type.
         *
         * @param val the APN Type.
         * @return a reference to this Builder instance.
         */
        public Builder withApnType(String val) {
            apnType = val;
            return this;
        }

        /**
         * Set the Display Name.
         *
         * @param val the Display Name.
         * @return a reference to this Builder instance.
         */
        public Builder withDisplayName(String val) {
            displayName = val;
            return this;
        }

        /**
         * Set the Authentication Type.
         *
         * @param val the Authentication Type.
         * @return a reference to this Builder instance.
         */
        public Builder withAuthType(int val) {
            authType = val;
            return this;
        }

        /**
         * Set the MCC.
         *
         * @param val the MCC.
         * @return a reference to this Builder instance.
         */
        public Builder withMcc(String val) {
            mcc = val;
            return this;
        }

        /**
         * Set MNC.
         *
         * @param val the MNC.
         * @return a reference to this Builder instance.
         */
        public Builder withMnc(String val) {
            mnc = val;
            return this;
        }

        /**
         * Set the MMS Server.
         *
         * @param val the MMS Server.
         * @return a reference to this Builder instance.
         */
        public Builder withMmscServer(String val) {
            mmscServer = val;
            return this;
        }

        /**
         * Set the MMS port.
         *
         * @param val the MMS port.
         * @return a reference to this Builder instance.
         */
        public Builder withMmsPort(String val) {
            mmsPort = val;
            return this;
        }

        /**
         * Set the MMS Proxy.
         *
         * @param val the MMS Proxy.
         * @return a reference to this Builder instance.
         */
        public Builder withMmsProxy(String val) {
            mmsProxy = val;
            return this;
        }

        /**
         * Set the Server address.
         *
         * @param val the Server address.
         * @return a reference to this Builder instance.
         */
        public Builder withServer(String val) {
            server = val;
            return this;
        }

        /**
         * Set the port.
         *
         * @param val the port.
         * @return a reference to this Builder instance.
         */
        public Builder withPort(String val) {
            port = val;
            return this;
        }

        /**
         * Set the Proxy.
         *
         * @param val the Proxy.
         * @return a reference to this Builder instance.
         */
        public Builder withProxy(String val) {
            proxy = val;
            return this;
        }

        /**
         * Set the user name.
         *
         * @param val the user name.
         * @return a reference to this Builder instance.
         */
        public Builder withUser(String val) {
            user = val;
            return this;
        }

        /**
         * Set the password.
         *
         * @param val the password.
         * @return a reference to this Builder instance.
         */
        public Builder withPassword(String val) {
            password = val;
            return this;
        }

        /**
         * Set the flag for determining if the apn record is the default record.
         *
         * @param val the value to set.
         * @return a reference to this Builder instance.
         */
        public Builder withIsDefaultFlag(boolean val) {
            isDefaultFlag = val;
            return this;
        }

        /**
         * Set the index position.
         *
         * @param val the index.
         * @return a reference to this Builder instance.
         */
        public Builder withIndex(int val) {
            index = val;
            return this;
        }

        /**
         * Set the GUID.
         *
         * @param val the GUID.
         * @return a reference to this Builder instance.
         */
        public Builder withGuid(String val) {
            guid = val;
            return this;
        }

        /**
         * Set the MDM ID.
         *
         * @param val the MDM ID.
         * @return a reference to this Builder instance.
         */
        public Builder withMdmId(long val) {
            mdmId = val;
            return this;
        }

        /**
         * Set the protocol.
         *
         * @param val the protocol.
         * @return a reference to this Builder instance.
         */
        public Builder withProtocol(String val) {
            protocol = val;
            return this;
        }

        /**
         * Set the roaming protocol.
         *
         * @param val the roaming protocol.
         * @return a reference to this Builder instance.
         */
        public Builder withRoamingProtocol(String val) {
            roamingProtocol = val;
            return this;
        }

        /**
         * Set the bearer.
         *
         * @param val the bearer.
         * @return a reference to this Builder instance.
         */
        public Builder withBearer(int val) {
            bearer = val;
            return this;
        }

        /**
         * Set the MVNO type.
         *
         * @param val the MVNO type.
         * @return a reference to this Builder instance.
         */
        public Builder withMvnoType(String val) {
            mvnoType = val;
            return this;
        }

        /**
         * Sets the MVNO matched data.
         *
         * @param val the MVNO matched data.
         * @return a reference to this Builder instance.
         */
        public Builder withMvnoMatchedData(String val) {
            mvnoMatchedData = val;
            return this;
        }

        /**
         * Build the new {@link ApnSettingsInfo} object.
         *
         * @return the new {@link ApnSettingsInfo} object.
         */
        public ApnSettingsInfo build() {
            // Each call creates a new record from the builder's current values. The same builder
            // can be changed and built again without affecting records already built.
            return new ApnSettingsInfo(this);
        }
    }
}
