/*
 * Guice provider returning a new DeviceAdminManager40 for the stored context on each get call.
 */
package net.quaritor.mobicontrol.androidplus.deviceadmin;

import android.content.Context;

import com.google.inject.Provider;

public class DeviceAdminManagerProvider implements Provider<DeviceAdminManager> {
    private final Context context;

    public DeviceAdminManagerProvider(final Context context) {
        this.context = context;
    }

    @Override
    public DeviceAdminManager get() {
        return new DeviceAdminManager40(context);
    }
}
