/*
 * Always fails getBatteryStats with a SotiBatteryStatsException that wraps an
 * UnsupportedOperationException, for devices below Lollipop; the two newer services extend this
 * class.
 */
package net.quaritor.mobicontrol.androidplus.batterystats;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiBatteryStatsException;

/**
 * Fallback service for pre-API21 Android not supporting BatteryStats
 */
public class BatteryStatsService40 implements BatteryStatsServiceManager {

    BatteryStatsService40() {
        // leave empty
    }

    @Override
    public BatteryStatsInfo getBatteryStats() throws SotiBatteryStatsException {
        throw new SotiBatteryStatsException(new UnsupportedOperationException("BatteryStats is unavailable on preL Android versions"));
    }
}
