/*
 * Guice Provider that chooses the battery stats service by the running API level. It checks
 * Marshmallow first, then Lollipop, and otherwise returns the unsupported fallback.
 */
package net.quaritor.mobicontrol.androidplus.batterystats;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

public class BatteryStatsServiceProvider implements Provider<BatteryStatsServiceManager> {

    private Context context;

    public BatteryStatsServiceProvider(Context context) {
        this.context = context;
    }

    @Override
    public BatteryStatsServiceManager get() {
        // The newest level is tested first. With the order reversed, a Marshmallow device would
        // pass the Lollipop test and get BatteryStatsService50. Each call to get creates a new
        // service.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
            return new BatteryStatsService60(context);
        }
        else if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            return new BatteryStatsService50(context);
        }
        return new BatteryStatsService40();
    }
}
