/*
 * Fills the shared opCodes table with five location and usage-stats op names; any other name makes
 * getOpCode throw.
 */
package net.quaritor.mobicontrol.androidplus.ops;

class LollipopOpCodeMap extends OpCodeMap {

    LollipopOpCodeMap() {
        opCodes.put("android:coarse_location", 0);
        opCodes.put("android:fine_location", 1);
        opCodes.put("android:monitor_location", 41);
        opCodes.put("android:monitor_location_high_power", 42);
        opCodes.put("android:get_usage_stats", 43);
    }
}
