/*
 * Carries one battery consumer's figures as a mutable value that crosses Binder as a Parcelable. A
 * caller fills a Builder through its with-setters, and build copies every field into the private
 * constructor. On the receiving side CREATOR calls the Parcel constructor, which reads the 24
 * fields in exactly the order writeToParcel writes them. No field is checked or derived, so values
 * arrive as given. The class defines no equals or hashCode, so two instances with the same values
 * are still unequal.
 */
package net.quaritor.mobicontrol.androidplus.batterystats;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Battery use of one consumer (an app, the screen, the radio, ...) as the battery stats report it.
 */
public final class BatterySipperInfo implements Parcelable {
    public double totalPowerMah;
    public String drainTypeName;
    public long cpuFgTimeMs;
    public long gpsTimeMs;
    public long cpuTimeMs;
    public long mobileActive;
    public int mobileActiveCount;
    public double mobilemspp;
    public long mobileRxBytes;
    public long mobileRxPackets;
    public long mobileTxBytes;
    public long mobileTxPackets;
    /**
     * Holds the same array object the builder was given, not a copy.
     */
    public String[] packages;
    public double noCoveragePercent;
    public String packageWithHighestDrain;
    public double percent;
    public long usageTimeMs;
    public int userId;
    public long wakeLockTimeMs;
    public long wifiRunningTimeMs;
    public long wifiRxBytes;
    public long wifiRxPackets;
    public long wifiTxBytes;
    public long wifiTxPackets;

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private BatterySipperInfo(Parcel in) {
        // Every read must match writeToParcel one to one in order and type, because a Parcel has
        // no field tags. Reading userId with readLong, for example, would take eight bytes where
        // four were written and shift every later field.
        totalPowerMah = in.readDouble();
        drainTypeName = in.readString();
        cpuFgTimeMs = in.readLong();
        gpsTimeMs = in.readLong();
        cpuTimeMs = in.readLong();
        mobileActive = in.readLong();
        mobileActiveCount = in.readInt();
        mobilemspp = in.readDouble();
        mobileRxBytes = in.readLong();
        mobileRxPackets = in.readLong();
        mobileTxBytes = in.readLong();
        mobileTxPackets = in.readLong();
        // createStringArray returns null when a null array was written, so a null packages stays
        // null across the parcel.
        packages = in.createStringArray();
        noCoveragePercent = in.readDouble();
        packageWithHighestDrain = in.readString();
        percent = in.readDouble();
        usageTimeMs = in.readLong();
        userId = in.readInt();
        wakeLockTimeMs = in.readLong();
        wifiRunningTimeMs = in.readLong();
        wifiRxBytes = in.readLong();
        wifiRxPackets = in.readLong();
        wifiTxBytes = in.readLong();
        wifiTxPackets = in.readLong();
    }

    /**
     * Copies every builder field unchanged and checks nothing, so a built object holds exactly
     * what the setters set.
     */
    private BatterySipperInfo(Builder builder) {
        totalPowerMah = builder.totalPowerMah;
        drainTypeName = builder.drainTypeName;
        cpuFgTimeMs = builder.cpuFgTimeMs;
        gpsTimeMs = builder.gpsTimeMs;
        cpuTimeMs = builder.cpuTimeMs;
        mobileActive = builder.mobileActive;
        mobileActiveCount = builder.mobileActiveCount;
        mobilemspp = builder.mobilemspp;
        mobileRxBytes = builder.mobileRxBytes;
        mobileRxPackets = builder.mobileRxPackets;
        mobileTxBytes = builder.mobileTxBytes;
        mobileTxPackets = builder.mobileTxPackets;
        packages = builder.packages;
        noCoveragePercent = builder.noCoveragePercent;
        packageWithHighestDrain = builder.packageWithHighestDrain;
        percent = builder.percent;
        usageTimeMs = builder.usageTimeMs;
        userId = builder.userId;
        wakeLockTimeMs = builder.wakeLockTimeMs;
        wifiRunningTimeMs = builder.wifiRunningTimeMs;
        wifiRxBytes = builder.wifiRxBytes;
        wifiRxPackets = builder.wifiRxPackets;
        wifiTxBytes = builder.wifiTxBytes;
        wifiTxPackets = builder.wifiTxPackets;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Parcel readers rebuild instances through this; newArray only allocates, with every slot
     * null.
     */
    public static final Creator<BatterySipperInfo> CREATOR = new Creator<BatterySipperInfo>() {
        @Override
        public BatterySipperInfo createFromParcel(Parcel in) {
            return new BatterySipperInfo(in);
        }

        @Override
        public BatterySipperInfo[] newArray(int size) {
            return new BatterySipperInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fixes the wire order that the Parcel constructor mirrors. A new field must go in at the
        // same position in both methods, and also in the builder and the builder constructor if it
        // is to be settable.
        dest.writeDouble(totalPowerMah);
        dest.writeString(drainTypeName);
        dest.writeLong(cpuFgTimeMs);
        dest.writeLong(gpsTimeMs);
        dest.writeLong(cpuTimeMs);
        dest.writeLong(mobileActive);
        dest.writeInt(mobileActiveCount);
        dest.writeDouble(mobilemspp);
        dest.writeLong(mobileRxBytes);
        dest.writeLong(mobileRxPackets);
        dest.writeLong(mobileTxBytes);
        dest.writeLong(mobileTxPackets);
        // writeStringArray writes a length, or a null marker, and then each string. The array's
        // contents are read at this moment, so changes made to it after parcelling never reach the
        // reader.
        dest.writeStringArray(packages);
        dest.writeDouble(noCoveragePercent);
        dest.writeString(packageWithHighestDrain);
        dest.writeDouble(percent);
        dest.writeLong(usageTimeMs);
        dest.writeInt(userId);
        dest.writeLong(wakeLockTimeMs);
        dest.writeLong(wifiRunningTimeMs);
        dest.writeLong(wifiRxBytes);
        dest.writeLong(wifiRxPackets);
        dest.writeLong(wifiTxBytes);
        dest.writeLong(wifiTxPackets);
    }

    /**
     * {@code BatterySipperInfo} builder static inner class.
     */
    public static final class Builder {
        /**
         * Every field starts at zero, or null for drainTypeName, packages and
         * packageWithHighestDrain, and keeps that value if its setter is never called.
         */
        private double totalPowerMah;
        private String drainTypeName;
        private long cpuFgTimeMs;
        private long gpsTimeMs;
        private long cpuTimeMs;
        private long mobileActive;
        private int mobileActiveCount;
        private double mobilemspp;
        private long mobileRxBytes;
        private long mobileRxPackets;
        private long mobileTxBytes;
        private long mobileTxPackets;
        private String[] packages;
        private double noCoveragePercent;
        private String packageWithHighestDrain;
        private double percent;
        private long usageTimeMs;
        private int userId;
        private long wakeLockTimeMs;
        private long wifiRunningTimeMs;
        private long wifiRxBytes;
        private long wifiRxPackets;
        private long wifiTxBytes;
        private long wifiTxPackets;

        private Builder() {
        }

        public Builder withTotalPowerMah(double val) {
            totalPowerMah = val;
            return this;
        }

        public Builder withDrainTypeName(String val) {
            drainTypeName = val;
            return this;
        }

        public Builder withCpuFgTimeMs(long val) {
            cpuFgTimeMs = val;
            return this;
        }

        public Builder withGpsTimeMs(long val) {
            gpsTimeMs = val;
            return this;
        }

        public Builder withCpuTimeMs(long val) {
            cpuTimeMs = val;
            return this;
        }

        public Builder withMobileActive(long val) {
            mobileActive = val;
            return this;
        }

        public Builder withMobileActiveCount(int val) {
            mobileActiveCount = val;
            return this;
        }

        public Builder withMobilemspp(double val) {
            mobilemspp = val;
            return this;
        }

        public Builder withMobileRxBytes(long val) {
            mobileRxBytes = val;
            return this;
        }

        public Builder withMobileRxPackets(long val) {
            mobileRxPackets = val;
            return this;
        }

        public Builder withMobileTxBytes(long val) {
            mobileTxBytes = val;
            return this;
        }

        public Builder withMobileTxPackets(long val) {
            mobileTxPackets = val;
            return this;
        }

        /**
         * Stores only the reference, so later writes the caller makes to the array show up in the
         * builder and in any object built from it.
         */
        public Builder withPackages(String[] val) {
            packages = val;
            return this;
        }

        public Builder withNoCoveragePercent(double val) {
            noCoveragePercent = val;
            return this;
        }

        public Builder withPackageWithHighestDrain(String val) {
            packageWithHighestDrain = val;
            return this;
        }

        public Builder withPercent(double val) {
            percent = val;
            return this;
        }

        public Builder withUsageTimeMs(long val) {
            usageTimeMs = val;
            return this;
        }

        public Builder withUserId(int val) {
            userId = val;
            return this;
        }

        public Builder withWakeLockTimeMs(long val) {
            wakeLockTimeMs = val;
            return this;
        }

        public Builder withWifiRunningTimeMs(long val) {
            wifiRunningTimeMs = val;
            return this;
        }

        public Builder withWifiRxBytes(long val) {
            wifiRxBytes = val;
            return this;
        }

        public Builder withWifiRxPackets(long val) {
            wifiRxPackets = val;
            return this;
        }

        public Builder withWifiTxBytes(long val) {
            wifiTxBytes = val;
            return this;
        }

        public Builder withWifiTxPackets(long val) {
            wifiTxPackets = val;
            return this;
        }

        /**
         * Each call returns a new object with the builder's current values, so a builder can be
         * reused. Objects built earlier still share whatever packages array was set before them.
         */
        public BatterySipperInfo build() {
            return new BatterySipperInfo(this);
        }
    }
}
