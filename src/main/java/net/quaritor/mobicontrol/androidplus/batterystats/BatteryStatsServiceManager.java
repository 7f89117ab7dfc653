package net.quaritor.mobicontrol.androidplus.batterystats;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiBatteryStatsException;

/**
 * Service gathering BatteryStats data
 */
public interface BatteryStatsServiceManager {

    /**
     * Returns the full BatteryStats data with summary and individual application stats
     */
    BatteryStatsInfo getBatteryStats() throws SotiBatteryStatsException;

}
