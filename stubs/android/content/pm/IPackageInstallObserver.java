/*
 * Stand-in for the platform's android.content.pm.IPackageInstallObserver (Android 4.x to 6.x),
 * which SDK 35 no longer has: the callback of PackageManager.installPackage, with the members the
 * agent uses. A local Stub only; the platform side that calls it back is not part of SDK 35.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {

    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    /**
     * Unlike the platform's generated Stub, this one has no asInterface or onTransact, so binder
     * calls never reach packageInstalled.
     */
    abstract class Stub extends Binder implements IPackageInstallObserver {
        private static final String DESCRIPTOR = "android.content.pm.IPackageInstallObserver";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
