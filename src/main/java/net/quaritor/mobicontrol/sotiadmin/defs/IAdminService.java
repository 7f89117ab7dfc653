/*
 * Defines a Binder IPC contract for setting an admin flag and reading it back across processes.
 * Stub is the receiving side: it decodes each incoming transaction by its code and calls the
 * concrete implementation. Proxy is the calling side: it packs arguments into a Parcel, sends them
 * through the remote IBinder and unpacks the reply. Both sides encode booleans as int 1 or 0 and
 * must agree on DESCRIPTOR, the transaction codes and the write and read order.
 */
package net.quaritor.mobicontrol.sotiadmin.defs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAdminService extends IInterface {

    /**
     * Default implementation: no-op setter, admin reported as disabled.
     */
    class Default implements IAdminService {
        @Override
        public void setAdminEnabled(final boolean enabled) throws RemoteException {

        }

        @Override
        public boolean isAdminEnabled() throws RemoteException {
            // Always reports false; the setter above keeps no state.
            return false;
        }

        @Override
        public IBinder asBinder() {
            // No Binder backs this object, so callers must not rely on asBinder here.
            return null;
        }
    }

    /**
     *
     * @param enabled
     *            boolean
     * @throws RemoteException
     */
    void setAdminEnabled(final boolean enabled) throws RemoteException;

    /**
     *
     * @return boolean
     * @throws RemoteException
     */
    boolean isAdminEnabled() throws RemoteException;

    abstract class Stub extends Binder implements IAdminService {

        /**
         * Interface token that Proxy writes and Stub checks; both processes must use the identical
         * string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "net.quaritor.mobicontrol.sotiadmin.defs.IAdminService";

        /**
         * Transaction codes shared by Stub and Proxy; changing a value breaks callers built
         * against the old one.
         */
        static final int TRANSACTION_setAdminEnabled = 1;
        static final int TRANSACTION_isAdminEnabled = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         *
         * @param obj
         *            IBinder
         * @return IAdminService
         */
        public static IAdminService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the IBinder is this Stub itself, so it is returned without
            // marshalling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAdminService))) {
                return ((IAdminService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the interface name, answered with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_setAdminEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Any nonzero int decodes to true, matching Proxy writing 1 or 0.
                    _arg0 = (0 != data.readInt());
                    this.setAdminEnabled(_arg0);
                    // The exception marker must come before any result, because Proxy calls
                    // readException before reading.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isAdminEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isAdminEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAdminService {
            private android.os.IBinder mRemote;
            /**
             * Static fallback shared by every Proxy, set through Stub.setDefaultImpl.
             */
            public static IAdminService sDefaultImpl;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setAdminEnabled(boolean enabled) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(((enabled) ? (1) : (0)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setAdminEnabled, _data, _reply, 0);
                    // A false return from transact means the remote did not handle the code; if a
                    // default implementation exists, it serves the call locally instead.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setAdminEnabled(enabled);
                        return;
                    }
                    // Rethrows any exception the Stub recorded in the reply.
                    _reply.readException();
                }
                finally {
                    // Both Parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isAdminEnabled() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_isAdminEnabled, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().isAdminEnabled();
                    }
                    _reply.readException();
                    // Read after readException, mirroring the Stub's write order.
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        public static boolean setDefaultImpl(IAdminService impl) {
            // Only the first non-null impl is accepted; later calls, and null, return false and
            // change nothing.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAdminService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
