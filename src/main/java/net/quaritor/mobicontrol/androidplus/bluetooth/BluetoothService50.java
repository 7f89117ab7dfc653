/*
 * Looks up the adapter through the BluetoothManager system service and falls back to the parent's
 * default-adapter lookup when that service is null; all other behaviour is inherited.
 */
package net.quaritor.mobicontrol.androidplus.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BluetoothService50 extends BluetoothService40 {

    /**
     * Read by getBluetoothAdapter, which the parent's posted task calls only after this assignment
     * has run.
     */
    private final Context context;

    BluetoothService50(final Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        return manager != null ? manager.getAdapter() : super.getBluetoothAdapter();
    }
}
