/*
 * Stand-in for the platform's com.android.internal.os.BatterySipper (Android 5 to 11), which
 * SDK 35 no longer has: the battery use of one consumer, with only the fields that the agent's
 * battery stats services read (the API 21-22 names and the API 23+ ...Ms / totalPowerMah names).
 */
package com.android.internal.os;

import android.os.BatteryStats;

public class BatterySipper {
    public enum DrainType {
        IDLE, CELL, PHONE, WIFI, BLUETOOTH, FLASHLIGHT, SCREEN, APP, USER, UNACCOUNTED, OVERCOUNTED, CAMERA, MEMORY
    }

    public DrainType drainType;
    public int userId;
    public double value;
    public double totalPowerMah;
    public double percent;
    public double noCoveragePercent;
    public double mobilemspp;
    public String[] mPackages;
    public String packageWithHighestDrain;
    public long usageTime;
    public long cpuTime;
    public long cpuFgTime;
    public long wakeLockTime;
    public long gpsTime;
    public long wifiRunningTime;
    public long usageTimeMs;
    public long cpuTimeMs;
    public long cpuFgTimeMs;
    public long wakeLockTimeMs;
    public long gpsTimeMs;
    public long wifiRunningTimeMs;
    public long mobileActive;
    public int mobileActiveCount;
    public long mobileRxPackets;
    public long mobileTxPackets;
    public long mobileRxBytes;
    public long mobileTxBytes;
    public long wifiRxPackets;
    public long wifiTxPackets;
    public long wifiRxBytes;
    public long wifiTxBytes;

    /**
     * The uid is dropped here, while the platform constructor keeps it as uidObj.
     */
    public BatterySipper(final DrainType drainType, final BatteryStats.Uid uid, final double value) {
        this.drainType = drainType;
        this.value = value;
        this.totalPowerMah = value;
    }
}
