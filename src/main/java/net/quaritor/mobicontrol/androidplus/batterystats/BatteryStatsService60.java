/*
 * Reuses the whole collection path of BatteryStatsService50 on Marshmallow and later, overriding
 * only the seven getters. Total power comes from totalPowerMah and each time from the field with
 * the Ms suffix. Every other entry field and all overall totals are read exactly as in the parent.
 */
package net.quaritor.mobicontrol.androidplus.batterystats;

import android.content.Context;

import com.android.internal.os.BatterySipper;

/**
 * Service that works on versions API 23+
 */
public class BatteryStatsService60 extends BatteryStatsService50 {

    BatteryStatsService60(Context context) {
        super(context);
    }

    @Override
    double getTotalPowerMah(BatterySipper batterySipper) {
        return batterySipper.totalPowerMah;
    }

    @Override
    long getCpuFgTime(BatterySipper batterySipper) {
        return batterySipper.cpuFgTimeMs;
    }

    @Override
    long getGpsTime(BatterySipper batterySipper) {
        return batterySipper.gpsTimeMs;
    }

    @Override
    long getCpuTime(BatterySipper batterySipper) {
        return batterySipper.cpuTimeMs;
    }

    @Override
    long getUsageTime(BatterySipper batterySipper) {
        return batterySipper.usageTimeMs;
    }

    @Override
    long getWakeLockTime(BatterySipper batterySipper) {
        return batterySipper.wakeLockTimeMs;
    }

    @Override
    long getWifiRunningTime(BatterySipper batterySipper) {
        return batterySipper.wifiRunningTimeMs;
    }
}
