/*
 * Forwards time and time zone changes unchanged to the AlarmManager given at construction; setTime
 * takes milliseconds and setTimeZone a time zone id.
 */
package net.quaritor.mobicontrol.androidplus.time;

import android.app.AlarmManager;

/**
 * Implementation of {@link TimeManager} based on {@link AlarmManager}.
 */
public class TimeManager40 implements TimeManager {

    private final AlarmManager alarmManager;

    public TimeManager40(AlarmManager alarmManager) {
        this.alarmManager = alarmManager;
    }

    @Override
    public void setTime(long time) {
        alarmManager.setTime(time);
    }

    @Override
    public void setTimeZone(String timeZone) {
        alarmManager.setTimeZone(timeZone);
    }

}
