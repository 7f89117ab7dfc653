/*
 * Carries out Bluetooth operations: the three pairing calls go straight to the given
 * BluetoothDevice, and headset disconnection goes through a HEADSET profile proxy. The constructor
 * posts a request for that proxy. The listener stores the proxy in a shared field when the service
 * connects and clears it when it disconnects. Until a proxy is stored, disconnectBtHeadset fails
 * with SotiBluetoothException. getBluetoothAdapter is the one overridable lookup the class uses.
 */
package net.quaritor.mobicontrol.androidplus.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiBluetoothException;

/**
 * Compatibility layer for gaining access to the Bluetooth Device.
 */
public class BluetoothService40 implements BluetoothServiceManager {
    /**
     * Written by the listener callbacks and read by disconnectBtHeadset, possibly on another
     * thread; volatile makes the latest write visible. Null before the proxy connects and after it
     * disconnects.
     */
    private volatile BluetoothHeadset headset;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(final int profile) {
            if (profile == BluetoothHeadset.HEADSET) {
                headset = null;
            }

        }

        @Override
        public void onServiceConnected(final int profile, final BluetoothProfile proxy) {
            if (profile == BluetoothHeadset.HEADSET) {
                headset = (BluetoothHeadset) proxy;
            }

        }

    };

    BluetoothService40(final Context context) {
        // new Handler() binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one. Posting defers getBluetoothAdapter until after construction, so a
        // subclass override already sees its own fields set.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final BluetoothAdapter bluetoothAdapter = getBluetoothAdapter();
                // Without an adapter no proxy is requested, and headset stays null for this
                // instance.
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
                }
            }
        });
    }

    @Override
    public boolean removeBluetoothPairing(final BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.removeBond();
    }

    @Override
    public boolean cancelBluetoothBondProcess(final BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.cancelBondProcess();
    }

    @Override
    public boolean cancelBluetoothPairingUserInput(final BluetoothDevice bluetoothDevice) {
        return bluetoothDevice.cancelPairingUserInput();
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public boolean disconnectBtHeadset(final BluetoothDevice bluetoothDevice) throws SotiBluetoothException {
        // A null headset makes this call throw NullPointerException, which is logged and rethrown
        // wrapped with its cause.
        try {
            return headset.disconnect(bluetoothDevice);
        } catch (final NullPointerException e) {
            Log.d("soti-mdm-service", String.format("[%s][disconnectBtHeadset] BluetoothHeadset class not found: %s", this.getClass(), e));
            throw new SotiBluetoothException(e);
        }
    }
}
