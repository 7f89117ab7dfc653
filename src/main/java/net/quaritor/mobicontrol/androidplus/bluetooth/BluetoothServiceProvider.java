/*
 * Guice provider that picks the Bluetooth implementation by the running API level:
 * BluetoothService50 at or above the level reported for LOLLIPOP, BluetoothService40 below it.
 */
package net.quaritor.mobicontrol.androidplus.bluetooth;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

public class BluetoothServiceProvider implements Provider<BluetoothServiceManager> {

    private Context context;

    public BluetoothServiceProvider(final Context context) {
        this.context = context;
    }

    @Override
    public BluetoothServiceManager get() {
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()) {
            return new BluetoothService50(context);
        }
        return new BluetoothService40(context);
    }

}
