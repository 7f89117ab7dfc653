/*
 * Supplies an ApnRecordManager through the Guice Provider interface, building a new instance on
 * every get() call and choosing the implementation from the running device's API level.
 */
package net.quaritor.mobicontrol.androidplus.apn;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

public class ApnServiceProvider implements Provider<ApnRecordManager> {

    private final Context context;

    public ApnServiceProvider(Context context) {
        this.context = context;
    }

    @Override
    public ApnRecordManager get() {
        ApnRecordManager apnRecordManager;

        // The comparison is inclusive, so a device at exactly the KitKat level already gets the
        // MVNO manager.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.KITKAT.getApiLevel()) {
            apnRecordManager = new MvnoApnRecordManager(context);
        } else {
            apnRecordManager = new ContentProviderApnRecordManager(context);
        }
        return apnRecordManager;
    }
}
