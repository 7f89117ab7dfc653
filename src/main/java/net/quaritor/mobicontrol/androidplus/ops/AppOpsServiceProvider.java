/*
 * Chooses the app-ops implementation by API level, testing the newest first. Marshmallow and above
 * get the full op table, Lollipop gets only the location and usage-stats entries, and earlier
 * releases get the variant that rejects every call.
 */
package net.quaritor.mobicontrol.androidplus.ops;

import android.content.Context;
import android.os.Build;

import javax.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

public class AppOpsServiceProvider implements Provider<AppOpsServiceManager> {

    private Context context;

    public AppOpsServiceProvider(Context context) {
        this.context = context;
    }

    @Override
    public AppOpsServiceManager get() {

        // The higher level must be tested first, because any Marshmallow device also passes the
        // Lollipop check.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
            return new AppOpsServiceImpl(context, new MarshmallowOpCodeMap());
        } else if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            return new AppOpsServiceImpl(context, new LollipopOpCodeMap());
        } else {
            return new AppOpsService40();
        }
    }

}
