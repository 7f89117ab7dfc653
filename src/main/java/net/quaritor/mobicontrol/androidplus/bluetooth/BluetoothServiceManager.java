/*
 * Declares the Bluetooth operations the version-specific services implement: adapter lookup, three
 * pairing controls that return the device call's boolean, and headset disconnection, the only one
 * that declares SotiBluetoothException.
 */
package net.quaritor.mobicontrol.androidplus.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiBluetoothException;

public interface BluetoothServiceManager {

    BluetoothAdapter getBluetoothAdapter();

    boolean removeBluetoothPairing(final BluetoothDevice bluetoothDevice);

    boolean cancelBluetoothBondProcess(final BluetoothDevice bluetoothDevice);

    boolean cancelBluetoothPairingUserInput(final BluetoothDevice bluetoothDevice);

    boolean disconnectBtHeadset(final BluetoothDevice bluetoothDevice) throws SotiBluetoothException;
}
