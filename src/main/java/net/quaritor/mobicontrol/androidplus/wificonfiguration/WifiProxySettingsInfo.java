/*
 * Holds the proxy settings for one Wi-Fi network: an SSID, either a static host and port or a PAC
 * file address, and an exclusion list. Instances are made only through the nested Builder, cannot
 * change once built, and are passed between processes as a Parcelable. Writing to a Parcel and
 * reading back through CREATOR must use the same field order. equals and hashCode cover all five
 * fields and treat null values as equal to each other.
 */
package net.quaritor.mobicontrol.androidplus.wificonfiguration;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saves proxy information settings for a particular Wi-Fi SSID network.
 *
 */

public class WifiProxySettingsInfo implements Parcelable {
    /**
     * Any of the string fields may be null when its builder method was never called; port is then
     * 0.
     */
    private final String SSID;
    private final String host;
    private final int port;
    private final String pacUrl;
    private final String exclusionList;

    private WifiProxySettingsInfo(final Builder builder) {
        this.SSID = builder.ssid;
        this.host = builder.host;
        this.port = builder.port;
        this.pacUrl = builder.pacUrl;
        this.exclusionList = builder.exclusionList;
    }

    /**
     * The SSID of the wireless network to associate these proxy settings.
     *
     * @return the SSID
     */
    public String getSSID() {
        return SSID;
    }

    /**
     * Static proxy host setting value.
     *
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * Static proxy host port setting value.
     *
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * The string representation of PAC URL value.
     *
     * @return String representation of PAC URL.
     */
    public String getPacUrl() {
        return pacUrl;
    }

    /**
     * The proxy host exclusionList value.
     *
     * @return exclusionList
     */
    public String getExclusionList() {
        return exclusionList;
    }

    /**
     * The only way to get a Builder, because the Builder constructor is private.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public int describeContents() {
        // Returning 0 tells Android that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The order here (SSID, host, port, pacUrl, exclusionList) must match the Parcel
        // constructor exactly, or values land in the wrong fields.
        dest.writeString(this.SSID);
        dest.writeString(this.host);
        dest.writeInt(this.port);
        dest.writeString(this.pacUrl);
        dest.writeString(this.exclusionList);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected WifiProxySettingsInfo(final Parcel in) {
        this.SSID = in.readString();
        this.host = in.readString();
        this.port = in.readInt();
        this.pacUrl = in.readString();
        this.exclusionList = in.readString();
    }

    @Override
    public String toString() {
        return "WifiProxySettingsInfo{" +
                "SSID='" + SSID + '\'' +
                ", host='" + host + '\'' +
                ", port=" + port + '\'' +
                ", pacUrl='" + pacUrl + '\'' +
                ", exclusionList='" + exclusionList +
                '}';
    }

    /**
     * Compares each field in turn, returning false at the first difference.
     */
    @SuppressWarnings("squid:S1067")
    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;

        if (obj == null || getClass() != obj.getClass())
            return false;

        final WifiProxySettingsInfo other = (WifiProxySettingsInfo) obj;

        if (SSID != null ? !SSID.equals(other.SSID) : other.SSID != null) {
            return false;
        }
        if (host != null ? !host.equals(other.host) : other.host != null) {
            return false;
        }
        if (port != other.port) {
            return false;
        }
        if (pacUrl != null ? !pacUrl.equals(other.pacUrl) : other.pacUrl != null) {
            return false;
        }
        return exclusionList != null ? exclusionList.equals(other.exclusionList) : other.exclusionList == null;

    }

    @Override
    public int hashCode() {
        // Example: SSID, host, pacUrl and exclusionList all null with port 8080 gives 0, 0, 8080,
        // 31*8080=250480, then 31*250480=7764880.
        int result = SSID != null ? SSID.hashCode() : 0;
        result = 31 * result + (host != null ? host.hashCode() : 0);
        result = 31 * result + port;
        result = 31 * result + (pacUrl != null ? pacUrl.hashCode() : 0);
        result = 31 * result + (exclusionList != null ? exclusionList.hashCode() : 0);
        return result;
    }

    /**
     * Android finds this field by the name CREATOR when it rebuilds the object from a Parcel.
     */
    public static final Creator<WifiProxySettingsInfo> CREATOR = new Creator<WifiProxySettingsInfo>() {
        @Override
        public WifiProxySettingsInfo createFromParcel(final Parcel source) {
            return new WifiProxySettingsInfo(source);
        }

        @Override
        public WifiProxySettingsInfo[] newArray(final int size) {
            return new WifiProxySettingsInfo[size];
        }
    };

    public static final class Builder {
        private String ssid;
        private String host;
        private int port;
        private String pacUrl;
        private String exclusionList;

        private Builder() {}

        public Builder withSSID(final String ssid) {
            this.ssid = ssid;
            return this;
        }

        /**
         * Sets pacUrl to "" so a PAC address set earlier on this builder is cleared.
         */
        public Builder withStaticSettings(final String host, final int port) {
            this.host = host;
            this.port = port;
            pacUrl = "";
            return this;
        }

        /**
         * Sets host to "" and port to 0, so whichever of this and withStaticSettings runs last
         * decides the mode. For example, withStaticSettings("proxy", 8080) followed by
         * withPacFile(x) leaves host "", port 0 and pacUrl x.
         */
        public Builder withPacFile(final String pacUrl) {
            host = "";
            port = 0;
            this.pacUrl = pacUrl;
            return this;
        }

        public Builder withExclusions(final String exclusionList) {
            this.exclusionList = exclusionList;
            return this;
        }

        /**
         * Checks nothing, so fields whose setters were never called stay null, or 0 for port.
         */
        public WifiProxySettingsInfo build() {
            return new WifiProxySettingsInfo(this);
        }

    }
}
