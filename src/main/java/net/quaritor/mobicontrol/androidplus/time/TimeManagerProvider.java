/*
 * Resolves the AlarmManager once when constructed and wraps that same instance in a new
 * TimeManager40 on every get call, so all returned managers share one AlarmManager.
 */
package net.quaritor.mobicontrol.androidplus.time;

import android.app.AlarmManager;
import android.content.Context;

import com.google.inject.Provider;

/**
 * The implementation of Provider for {@link TimeManager}
 */
public class TimeManagerProvider  implements Provider<TimeManager> {

    private final AlarmManager alarmManager;

    public TimeManagerProvider(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public TimeManager get() {
        return new TimeManager40(alarmManager);
    }
}
