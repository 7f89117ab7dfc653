package net.quaritor.mobicontrol.androidplus.time;

/**
 * System Time Manager.
 */

public interface TimeManager {

    /**
     * set system current time Parameter
     *
     * @param time in milliseconds
     */
    void setTime(long time);

    /**
     * set system time zone Parameter
     *
     * @param timeZone to set, tz database timezone id. eg. "America/Los_Angeles"
     */
    void setTimeZone(String timeZone);
}
