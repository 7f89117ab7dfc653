/*
 * Stand-in for the platform's com.android.internal.os.BatteryStatsHelper (Android 5 to 11), which
 * SDK 35 no longer has. The device's battery accounting is a host's and is not rebuilt: what it
 * would report is the static DEVICE snapshot, which a test fills in; refreshStats takes a copy of
 * it and the getters answer from that copy, clearStats empties it.
 */
package com.android.internal.os;

import android.content.Context;
import android.os.Bundle;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class BatteryStatsHelper {

    /** The figures of the battery accounting. */
    public static final class Snapshot {
        public int dischargeAmount;
        public double totalPower;
        public double computedPower;
        public double maxPower;
        public double maxDrainedPower;
        public double maxRealPower;
        public double minDrainedPower;
        public final List<BatterySipper> usageList = new ArrayList<>();

        /** The discharge since the stats were last reset, as BatteryStats gives it. */
        public int getDischargeAmount(final int which) {
            // The which argument is ignored, while BatteryStats answers per statistics type.
            return dischargeAmount;
        }
    }

    /** What the device's battery accounting reports. */
    public static final Snapshot DEVICE = new Snapshot();

    private Snapshot stats = new Snapshot();

    public BatteryStatsHelper(final Context context, final boolean collectBatteryBroadcast, final boolean wifiOnly) {
    }

    public void create(final Bundle icicle) {
    }

    public void clearStats() {
        stats = new Snapshot();
    }

    public void refreshStats(final int statsType, final List<UserHandle> asUsers) {
        synchronized (DEVICE) {
            stats = new Snapshot();
            stats.dischargeAmount = DEVICE.dischargeAmount;
            stats.totalPower = DEVICE.totalPower;
            stats.computedPower = DEVICE.computedPower;
            stats.maxPower = DEVICE.maxPower;
            stats.maxDrainedPower = DEVICE.maxDrainedPower;
            stats.maxRealPower = DEVICE.maxRealPower;
            stats.minDrainedPower = DEVICE.minDrainedPower;
            stats.usageList.addAll(DEVICE.usageList);
        }
    }

    public List<BatterySipper> getUsageList() {
        return stats.usageList;
    }

    /**
     * This returns the copied Snapshot, while the platform helper's getStats returns the device's
     * BatteryStats.
     */
    public Snapshot getStats() {
        return stats;
    }

    public double getTotalPower() {
        return stats.totalPower;
    }

    public double getComputedPower() {
        return stats.computedPower;
    }

    public double getMaxPower() {
        return stats.maxPower;
    }

    public double getMaxDrainedPower() {
        return stats.maxDrainedPower;
    }

    public double getMaxRealPower() {
        return stats.maxRealPower;
    }

    public double getMinDrainedPower() {
        return stats.minDrainedPower;
    }
}
