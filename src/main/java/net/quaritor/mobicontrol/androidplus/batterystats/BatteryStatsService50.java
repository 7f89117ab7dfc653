/*
 * Collects battery usage through the platform's internal BatteryStatsHelper and turns it into a
 * BatteryStatsInfo. getBatteryStats creates and refreshes the helper for the user's profiles,
 * reads the overall totals, then maps each usage entry to a BatterySipperInfo. Power and time
 * values are read through package-private getters that name the BatterySipper fields, so a
 * subclass can switch those field names while reusing the whole collection path.
 */
package net.quaritor.mobicontrol.androidplus.batterystats;

import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that works on versions API 21 to API 22
 */
public class BatteryStatsService50 extends BatteryStatsService40 {

    /**
     * Used both to build the helper and to look up the UserManager.
     */
    private Context context;

    BatteryStatsService50(Context context) {
        this.context = context;
    }

    @Override
    public BatteryStatsInfo getBatteryStats() {
        // A new helper is created on every call, so nothing is kept between calls.
        final BatteryStatsHelper helper = new BatteryStatsHelper(context, true, false);
        // The cast selects the create overload that takes a Bundle.
        helper.create((Bundle) null);
        final UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Stats are cleared before refreshStats. The usage list and every total below are read
        // only after the refresh, so all of them come from this one refresh.
        helper.clearStats();
        // Passes every profile of the current user as returned by UserManager, along with the same
        // 0 argument that getDischargeAmount receives below.
        helper.refreshStats(0, userManager.getUserProfiles());
        final List<BatterySipper> usageList = helper.getUsageList();
        final int dischargeAmount = helper.getStats().getDischargeAmount(0);
        final double totalPower = helper.getTotalPower();
        final double computedPower = helper.getComputedPower();
        final double maxPower = helper.getMaxPower();
        final double maxDrainedPower = helper.getMaxDrainedPower();
        final double maxRealPower = helper.getMaxRealPower();
        final double minDrainedPower = helper.getMinDrainedPower();

        final ArrayList<BatterySipperInfo> batterySipperInfoList = new ArrayList<>();
        // Builds one BatterySipperInfo per usage entry, in the helper's order. An empty usage list
        // yields a result with no entries.
        for (BatterySipper batterySipper: usageList) {

            // The seven power and time values go through the overridable getters. All other fields
            // are read directly from BatterySipper, and subclasses do not change them.
            final BatterySipperInfo batterySipperInfo = BatterySipperInfo.newBuilder()
                    .withTotalPowerMah(getTotalPowerMah(batterySipper))
                    .withDrainTypeName(batterySipper.drainType.name())
                    .withCpuFgTimeMs(getCpuFgTime(batterySipper))
                    .withGpsTimeMs(getGpsTime(batterySipper))
                    .withCpuTimeMs(getCpuTime(batterySipper))
                    .withMobileActive(batterySipper.mobileActive)
                    .withMobileActiveCount(batterySipper.mobileActiveCount)
                    .withMobilemspp(batterySipper.mobilemspp)
                    .withMobileRxBytes(batterySipper.mobileRxBytes)
                    .withMobileRxPackets(batterySipper.mobileRxPackets)
                    .withMobileTxBytes(batterySipper.mobileTxBytes)
                    .withMobileTxPackets(batterySipper.mobileTxPackets)
                    .withPackages(batterySipper.mPackages)
                    .withNoCoveragePercent(batterySipper.noCoveragePercent)
                    .withPackageWithHighestDrain(batterySipper.packageWithHighestDrain)
                    .withPercent(batterySipper.percent)
                    .withUsageTimeMs(getUsageTime(batterySipper))
                    .withUserId(batterySipper.userId)
                    .withWakeLockTimeMs(getWakeLockTime(batterySipper))
                    .withWifiRunningTimeMs(getWifiRunningTime(batterySipper))
                    .withWifiRxBytes(batterySipper.wifiRxBytes)
                    .withWifiRxPackets(batterySipper.wifiRxPackets)
                    .withWifiTxBytes(batterySipper.wifiTxBytes)
                    .withWifiTxPackets(batterySipper.wifiTxPackets)
                    .build();
            batterySipperInfoList.add(batterySipperInfo);
        }

        // The list is handed to the Builder, whose build copies it into the result.
        return BatteryStatsInfo.newBuilder()
                .withDischargeAmount(dischargeAmount)
                .withTotalPower(totalPower)
                .withComputedPower(computedPower)
                .withMaxPower(maxPower)
                .withMaxDrainedPower(maxDrainedPower)
                .withMaxRealPower(maxRealPower)
                .withMinDrainedPower(minDrainedPower)
                .withBatterySippers(batterySipperInfoList)
                .build();
    }

    /**
     * Reads value as the entry's total power. BatteryStatsService60 overrides this getter and the
     * six below it to read differently named fields.
     */
    double getTotalPowerMah(BatterySipper batterySipper) {
        return batterySipper.value;
    }

    long getCpuFgTime(BatterySipper batterySipper) { return batterySipper.cpuFgTime; }

    long getGpsTime(BatterySipper batterySipper) {
        return batterySipper.gpsTime;
    }

    long getCpuTime(BatterySipper batterySipper) {
        return batterySipper.cpuTime;
    }

    long getUsageTime(BatterySipper batterySipper) {
        return batterySipper.usageTime;
    }

    long getWakeLockTime(BatterySipper batterySipper) {
        return batterySipper.wakeLockTime;
    }

    long getWifiRunningTime(BatterySipper batterySipper) {
        return batterySipper.wifiRunningTime;
    }

}
