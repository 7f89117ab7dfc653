/*
 * Defines a Binder contract for managing applications on a device: installing and uninstalling
 * packages, querying whether a package is installed or in the foreground, switching whether it is
 * enabled or may be launched, installed or uninstalled, listing installed packages, and reading or
 * removing per-package property info. Clients call a Proxy, which writes the arguments into a
 * Parcel and sends them with a transaction code across the binder. On the service side,
 * Stub.onTransact checks the interface token, reads the arguments in the same order, calls the
 * concrete implementation and writes the reply. Both sides must agree on every code, argument
 * order and reply layout. When a transaction returns false, a process-wide fallback registered
 * through setDefaultImpl can answer instead. Default is a do-nothing implementation that returns
 * false or null.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;

/**
 * IEnterpriseAppService.
 *
 */
public interface IEnterpriseAppService extends IInterface {

    /**
     * Install application.
     *
     * @param apkPath   The path of the APK file
     * @param overwrite Whether an installed package is replaced
     * @return true if installed
     * @throws RemoteException the {@link RemoteException}
     */
    boolean installApplication(String apkPath, boolean overwrite) throws RemoteException;

    /**
     * Uninstall application.
     *
     * @param packageName The package name
     * @return true if uninstalled
     * @throws RemoteException the {@link RemoteException}
     */
    boolean uninstallApplication(String packageName) throws RemoteException;

    /**
     * Check whether the provided application is installed.
     *
     * @param packageName The package name
     * @return true if installed
     * @throws RemoteException the {@link RemoteException}
     */
    boolean isApplicationInstalled(String packageName) throws RemoteException;

    /**
     * Whether the Application is running on the device, and is currently in foreground state.
     *
     * @param packageName The package name
     * @return true if foreground
     * @throws RemoteException the {@link RemoteException}
     */
    boolean isApplicationForeground(String packageName) throws RemoteException;

    /**
     * Sets the Application enabled or disabled.
     *
     * @param packageName The package name
     * @param enable      The enable flag
     * @throws RemoteException the {@link RemoteException}
     */
    void setEnabledApplication(String packageName, boolean enable) throws RemoteException;

    /**
     * Sets the Application launch enabled or disabled.
     *
     * @param packageName The package name
     * @param enable      The enable flag
     * @throws RemoteException the {@link RemoteException}
     */
    void setEnabledApplicationLaunch(String packageName, boolean enable) throws RemoteException;

    /**
     * Check whether the Application can be launched.
     *
     * @param packageName The package name
     * @return true if enabled
     * @throws RemoteException the {@link RemoteException}
     */
    boolean isEnabledApplicationLaunch(String packageName) throws RemoteException;

    /**
     * Sets the Application uninstall enabled or disabled.
     *
     * @param packageName The package name
     * @param enable      The enable flag
     * @throws RemoteException the {@link RemoteException}
     */
    void setEnabledApplicationUninstall(String packageName, boolean enable) throws RemoteException;

    /**
     * Check whether the Application can be uninstalled.
     *
     * @param packageName The package name
     * @return true if enabled
     * @throws RemoteException the {@link RemoteException}
     */
    boolean isEnabledApplicationUninstall(String packageName) throws RemoteException;

    /**
     * Sets the Application install enabled or disabled.
     *
     * @param packageName The package name
     * @param enable      The enable flag
     * @throws RemoteException the {@link RemoteException}
     */
    void setEnabledApplicationInstall(String packageName, boolean enable) throws RemoteException;

    /**
     * Check whether the Application can be installed.
     *
     * @param packageName The package name
     * @return true if enabled
     * @throws RemoteException the {@link RemoteException}
     */
    boolean isEnabledApplicationInstall(String packageName) throws RemoteException;

    /**
     * Gets the list of the installed applications.
     *
     * @param includeSystemApps Whether to include the system applications
     * @return the list of installed applications
     * @throws RemoteException the {@link RemoteException}
     */
    List<String> getInstalledApplications(boolean includeSystemApps) throws RemoteException;

    /**
     * Gets the application property info.
     *
     * @param packageName The package name
     * @return the {@link AppPropertyInfo}
     * @throws RemoteException the {@link RemoteException}
     */
    AppPropertyInfo getApplicationPropertyInfo(String packageName) throws RemoteException;

    /**
     * Removes the application property info.
     *
     * @param packageName The package name
     * @throws RemoteException the {@link RemoteException}
     */
    void removeApplicationPropertyInfo(String packageName) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IEnterpriseAppService {
        /**
         * Interface token that the proxy writes first into each request and that enforceInterface
         * checks on arrival. It is also the key that attachInterface and queryLocalInterface use
         * to find an in-process implementation, and it is the reply to INTERFACE_TRANSACTION, so
         * both sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "net.quaritor.mobicontrol.enterprise.IEnterpriseAppService";
        /**
         * Transaction codes are offsets 0 through 0x0d from FIRST_CALL_TRANSACTION, which is 1, so
         * there are 14 distinct codes. They are listed out of order, but only their values matter.
         * For example, this one is 1 + 0x02 = 3. Renumbering any code breaks calls between peers
         * built with different values.
         */
        static final int TRANSACTION_isApplicationInstalled = IBinder.FIRST_CALL_TRANSACTION + 0x02;
        static final int TRANSACTION_isApplicationForeground = IBinder.FIRST_CALL_TRANSACTION + 0x03;
        /**
         * installApplication takes the base code with offset 0, so its value equals
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_installApplication = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setEnabledApplicationUninstall = IBinder.FIRST_CALL_TRANSACTION + 0x07;
        static final int TRANSACTION_setEnabledApplication = IBinder.FIRST_CALL_TRANSACTION + 0x04;
        /**
         * This is the highest offset in use: 1 + 0x0d = 14. A new method needs a code that does
         * not collide with any of these.
         */
        static final int TRANSACTION_removeApplicationPropertyInfo = IBinder.FIRST_CALL_TRANSACTION + 0x0d;
        static final int TRANSACTION_setEnabledApplicationLaunch = IBinder.FIRST_CALL_TRANSACTION + 0x05;
        static final int TRANSACTION_getApplicationPropertyInfo = IBinder.FIRST_CALL_TRANSACTION + 0x0c;
        static final int TRANSACTION_setEnabledApplicationInstall = IBinder.FIRST_CALL_TRANSACTION + 0x09;
        static final int TRANSACTION_isEnabledApplicationUninstall = IBinder.FIRST_CALL_TRANSACTION + 0x08;
        static final int TRANSACTION_isEnabledApplicationInstall = IBinder.FIRST_CALL_TRANSACTION + 0x0a;
        static final int TRANSACTION_isEnabledApplicationLaunch = IBinder.FIRST_CALL_TRANSACTION + 0x06;
        static final int TRANSACTION_getInstalledApplications = IBinder.FIRST_CALL_TRANSACTION + 0x0b;
        static final int TRANSACTION_uninstallApplication = IBinder.FIRST_CALL_TRANSACTION + 0x01;

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets asInterface, called in the same
            // process, return it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IEnterpriseAppService interface, generating a proxy if needed.
         *
         * @param binder The binder
         * @return The interface
         */
        public static IEnterpriseAppService asInterface(final IBinder binder) {
            // A null binder gives a null interface, so callers must check the result before using
            // it.
            if (binder == null) {
                return null;
            }
            // This is non-null only when the binder is a local object attached under the same
            // descriptor, for example a Stub subclass in this process. Calls then go straight to
            // it with no parceling.
            final IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IEnterpriseAppService) {
                return (IEnterpriseAppService) iInterface;
            }
            // Any other binder is treated as remote and wrapped. A fresh Proxy is created on each
            // call, and nothing is cached.
            return new Proxy(binder);
        }

        /**
         * Dispatches one incoming call by its code. Each case reads the arguments in exactly the
         * order the matching proxy method wrote them, calls the implementation, writes the
         * no-exception header and then any result. It returns true to mark the code as handled.
         */
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                // Descriptor queries are answered without enforceInterface, because the caller
                // sends no interface token for this standard code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_installApplication:
                    // enforceInterface throws SecurityException if the leading token is not
                    // DESCRIPTOR, so a parcel meant for a different interface is rejected before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    final String apkPath = data.readString();
                    // Booleans travel as ints. The proxy writes 1 or 0, and any nonzero value
                    // reads as true.
                    final boolean overwrite = data.readInt() != 0;
                    final boolean resultInstall = installApplication(apkPath, overwrite);
                    // The header must come before the result, because the proxy calls
                    // readException before reading the int that follows.
                    reply.writeNoException();
                    reply.writeInt(resultInstall ? 1 : 0);
                    return true;
                case TRANSACTION_uninstallApplication:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameUninstall = data.readString();
                    final boolean resultUninstall = uninstallApplication(packageNameUninstall);
                    reply.writeNoException();
                    reply.writeInt(resultUninstall ? 1 : 0);
                    return true;
                case TRANSACTION_isApplicationInstalled:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameInstalled = data.readString();
                    final boolean resultIsInstalled = isApplicationInstalled(packageNameInstalled);
                    reply.writeNoException();
                    reply.writeInt(resultIsInstalled ? 1 : 0);
                    return true;
                case TRANSACTION_isApplicationForeground:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameForeground = data.readString();
                    final boolean resultForeground = isApplicationForeground(packageNameForeground);
                    reply.writeNoException();
                    reply.writeInt(resultForeground ? 1 : 0);
                    return true;
                // The setter cases return nothing, so the reply holds only the no-exception header
                // and the proxy reads nothing more.
                case TRANSACTION_setEnabledApplication:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameSetEnabled = data.readString();
                    final boolean enableSetEnabled = data.readInt() != 0;
                    setEnabledApplication(packageNameSetEnabled, enableSetEnabled);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setEnabledApplicationLaunch:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameSetEnabledLaunch = data.readString();
                    final boolean enableSetEnabledLaunch = data.readInt() != 0;
                    setEnabledApplicationLaunch(packageNameSetEnabledLaunch, enableSetEnabledLaunch);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isEnabledApplicationLaunch:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameEnabledLaunch = data.readString();
                    final boolean resultEnabledLaunch = isEnabledApplicationLaunch(packageNameEnabledLaunch);
                    reply.writeNoException();
                    reply.writeInt(resultEnabledLaunch ? 1 : 0);
                    return true;
                case TRANSACTION_setEnabledApplicationUninstall:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameSetEnableUninstall = data.readString();
                    final boolean enableSetEnableUninstall = data.readInt() != 0;
                    setEnabledApplicationUninstall(packageNameSetEnableUninstall, enableSetEnableUninstall);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setEnabledApplicationInstall:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameSetEnabledInstall = data.readString();
                    final boolean enableSetEnableInstall = data.readInt() != 0;
                    setEnabledApplicationInstall(packageNameSetEnabledInstall, enableSetEnableInstall);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isEnabledApplicationUninstall:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameEnableUninstall = data.readString();
                    final boolean resultEnableUninstall = isEnabledApplicationUninstall(packageNameEnableUninstall);
                    reply.writeNoException();
                    reply.writeInt(resultEnableUninstall ? 1 : 0);
                    return true;
                case TRANSACTION_isEnabledApplicationInstall:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameEnabledInstall = data.readString();
                    final boolean resultEnabledInstall = isEnabledApplicationInstall(packageNameEnabledInstall);
                    reply.writeNoException();
                    reply.writeInt(resultEnabledInstall ? 1 : 0);
                    return true;
                case TRANSACTION_getInstalledApplications:
                    data.enforceInterface(DESCRIPTOR);
                    // This is the only call whose single argument is a boolean and not a package
                    // name.
                    final boolean includeSystemApps = data.readInt() != 0;
                    final List<String> installedApplications = getInstalledApplications(includeSystemApps);
                    reply.writeNoException();
                    // writeStringList writes a length marker of -1 for a null list. The proxy's
                    // createStringArrayList turns that back into null, so a null result survives
                    // the round trip.
                    reply.writeStringList(installedApplications);
                    return true;
                case TRANSACTION_getApplicationPropertyInfo:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameGetPropertyInfo = data.readString();
                    final AppPropertyInfo propertyInfo = getApplicationPropertyInfo(packageNameGetPropertyInfo);
                    reply.writeNoException();
                    // A nullable parcelable is framed by a leading int: 1 followed by the object's
                    // fields, or 0 alone for null. The proxy reads this marker before it decides
                    // whether to unparcel.
                    if (propertyInfo != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                        // return value, which some Parcelable types use to release resources after
                        // writing.
                        propertyInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);

                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_removeApplicationPropertyInfo:
                    data.enforceInterface(DESCRIPTOR);
                    final String packageNameRemovePropertyInfo = data.readString();
                    removeApplicationPropertyInfo(packageNameRemovePropertyInfo);
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's base handling, which covers standard codes and
                    // returns false for others. A false return is what makes the proxy's transact
                    // report failure.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Returns true only when it stores impl. It returns false for a null impl or once a
         * fallback is already stored, and the stored one is never replaced. The fallback is shared
         * by every Proxy in the process.
         */
        public static boolean setDefaultImpl(final IEnterpriseAppService impl) {
            // Only the first non-null implementation is kept.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Null until setDefaultImpl has stored an implementation.
         */
        public static IEnterpriseAppService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder handed out to clients, so it returns this and not a
            // separate object.
            return this;
        }

        /**
         * Proxy.
         */
        private static class Proxy implements IEnterpriseAppService {
            /**
             * Handle to the binder on the service side, used for every transact call and returned
             * by asBinder.
             */
            private IBinder mRemote;
            /**
             * Static fallback read through getDefaultImpl by every proxy method when transact
             * returns false.
             */
            public static IEnterpriseAppService sDefaultImpl;

            Proxy(final IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean installApplication(final String apkPath, final boolean overwrite) throws RemoteException {
                boolean result = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(apkPath);
                    data.writeInt(overwrite ? 1 : 0);
                    // transact returns false when the receiver did not handle this code, for
                    // example when the service side does not know it.
                    final boolean status = mRemote.transact(Stub.TRANSACTION_installApplication, data, reply, 0);
                    // The fallback is used only when transact failed and one is registered.
                    // Otherwise the reply is parsed even after a failed transact.
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().installApplication(apkPath, overwrite);
                    } else {
                        // readException rethrows an exception that the service recorded in the
                        // reply header. On success, it moves past the header to the result.
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    // Recycling in finally returns both parcels to the pool even when
                    // readException throws. Neither parcel may be touched after this.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean uninstallApplication(final String packageName) throws RemoteException {
                boolean result = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_uninstallApplication, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().uninstallApplication(packageName);
                    } else {
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isApplicationInstalled(final String packageName) throws RemoteException {
                boolean result = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_isApplicationInstalled, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().isApplicationInstalled(packageName);
                    } else {
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isApplicationForeground(final String packageName) throws RemoteException {
                boolean result = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_isApplicationForeground, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().isApplicationForeground(packageName);
                    } else {
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setEnabledApplication(final String packageName, final boolean enable) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enable ? 1 : 0);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_setEnabledApplication, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().setEnabledApplication(packageName, enable);
                    } else {
                        // For a void call this is the only read. It still matters, because it
                        // surfaces any exception the service reported.
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setEnabledApplicationLaunch(final String packageName, final boolean enable) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enable ? 1 : 0);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_setEnabledApplicationLaunch, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().setEnabledApplicationLaunch(packageName, enable);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabledApplicationLaunch(final String packageName) throws RemoteException {
                boolean result = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_isEnabledApplicationLaunch, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().isEnabledApplicationLaunch(packageName);
                    } else {
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setEnabledApplicationUninstall(final String packageName, final boolean enable) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enable ? 1 : 0);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_setEnabledApplicationUninstall, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().setEnabledApplicationUninstall(packageName, enable);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabledApplicationUninstall(final String packageName) throws RemoteException {
                boolean result = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_isEnabledApplicationUninstall, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().isEnabledApplicationUninstall(packageName);
                    } else {
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setEnabledApplicationInstall(final String packageName, final boolean enable) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(enable ? 1 : 0);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_setEnabledApplicationInstall, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().setEnabledApplicationInstall(packageName, enable);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isEnabledApplicationInstall(final String packageName) throws RemoteException {
                boolean result = false;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_isEnabledApplicationInstall, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().isEnabledApplicationInstall(packageName);
                    } else {
                        reply.readException();
                        result = reply.readInt() != 0;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List<String> getInstalledApplications(final boolean includeSystemApps) throws RemoteException {
                // Starts null, so a result stays null if the service returned a null list.
                List<String> result = null;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The request has no package name, only the 1/0 flag for including system
                    // apps.
                    data.writeInt(includeSystemApps ? 1 : 0);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_getInstalledApplications, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().getInstalledApplications(includeSystemApps);
                    } else {
                        reply.readException();
                        // Gives a new ArrayList, or null when the service wrote the -1 length
                        // marker for a null list.
                        result = reply.createStringArrayList();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public AppPropertyInfo getApplicationPropertyInfo(final String packageName) throws RemoteException {
                // Stays null when the reply marker is 0, meaning the service returned no property
                // info.
                AppPropertyInfo result = null;
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_getApplicationPropertyInfo, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        result = getDefaultImpl().getApplicationPropertyInfo(packageName);
                    } else {
                        reply.readException();
                        // Reads the null marker that the stub writes before the object. Skipping
                        // it would shift every field read that follows.
                        if (reply.readInt() != 0) {
                            // CREATOR must read fields in the same order
                            // AppPropertyInfo.writeToParcel writes them on the service side.
                            result = AppPropertyInfo.CREATOR.createFromParcel(reply);
                        }
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void removeApplicationPropertyInfo(final String packageName) throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    final boolean status = mRemote.transact(Stub.TRANSACTION_removeApplicationPropertyInfo, data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().removeApplicationPropertyInfo(packageName);
                    } else {
                        reply.readException();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Default implementation that does nothing and returns empty results.
     */
    class Default implements IEnterpriseAppService {
        /**
         * There is no binder behind this object, so callers that need to send it across processes
         * get null.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        /**
         * Returns null just as a service with no info for the package would, so callers must
         * already handle a null result.
         */
        @Override
        public AppPropertyInfo getApplicationPropertyInfo(final String packageName) throws RemoteException {
            return null;
        }

        /**
         * Returns null and not an empty list, so callers must check for null before iterating.
         */
        @Override
        public List<String> getInstalledApplications(final boolean includeSystemApps) throws RemoteException {
            return null;
        }

        /**
         * Every boolean query and action here reports false, whatever the input.
         */
        @Override
        public boolean installApplication(final String apkPath, final boolean overwrite) throws RemoteException {
            return false;
        }

        @Override
        public boolean isApplicationForeground(final String packageName) throws RemoteException {
            return false;
        }

        @Override
        public boolean isApplicationInstalled(final String packageName) throws RemoteException {
            return false;
        }

        @Override
        public boolean isEnabledApplicationInstall(final String packageName) throws RemoteException {
            return false;
        }

        @Override
        public boolean isEnabledApplicationLaunch(final String packageName) throws RemoteException {
            return false;
        }

        @Override
        public boolean isEnabledApplicationUninstall(final String packageName) throws RemoteException {
            return false;
        }

        /**
         * The setters and the remove call have empty bodies, so the calls change nothing and throw
         * nothing.
         */
        @Override
        public void removeApplicationPropertyInfo(final String packageName) throws RemoteException {
        }

        @Override
        public void setEnabledApplication(final String packageName, final boolean enable) throws RemoteException {
        }

        @Override
        public void setEnabledApplicationInstall(final String packageName, final boolean enable) throws RemoteException {
        }

        @Override
        public void setEnabledApplicationLaunch(final String packageName, final boolean enable) throws RemoteException {
        }

        @Override
        public void setEnabledApplicationUninstall(final String packageName, final boolean enable) throws RemoteException {
        }

        /**
         * Returns false, the same as a failed uninstall.
         */
        @Override
        public boolean uninstallApplication(final String packageName) throws RemoteException {
            return false;
        }
    }
}
