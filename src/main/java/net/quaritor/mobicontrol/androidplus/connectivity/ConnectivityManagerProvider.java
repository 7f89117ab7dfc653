/*
 * Guice provider that returns a new ConnectivityServiceManager40 for the stored context on every
 * get call, whatever the API level.
 */
package net.quaritor.mobicontrol.androidplus.connectivity;

import android.content.Context;

import com.google.inject.Provider;

public class ConnectivityManagerProvider implements Provider<ConnectivityServiceManager> {
    private final Context context;

    public ConnectivityManagerProvider(final Context context) {
        this.context = context;
    }

    @Override
    public ConnectivityServiceManager get() {
        return new ConnectivityServiceManager40(context);
    }

}
