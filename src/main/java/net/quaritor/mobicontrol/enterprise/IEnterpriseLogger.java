/*
 * Offers two remote log operations over Android Binder: dumping the log to a destination file with
 * a filter and an async flag, and clearing the log. They use transaction codes 1 and 2. The proxy
 * writes the descriptor token and the arguments. Stub.onTransact checks the token, reads the
 * arguments back in order and calls the subclass. If the remote leaves a code unhandled and a
 * fallback was registered with setDefaultImpl, the proxy calls that fallback instead.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEnterpriseLogger extends IInterface {

	void dumpLog(String dstFile, String filterSpec, boolean isAsync) throws RemoteException;

	void clearLog() throws RemoteException;
	
	public static abstract class Stub extends Binder implements IEnterpriseLogger {

		public Stub() {
			attachInterface(this, "net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
		}

		public static IEnterpriseLogger asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iface = binder.queryLocalInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
			if (iface != null && (iface instanceof IEnterpriseLogger)) {
				return (IEnterpriseLogger) iface;
			}
			return new EnterpriseLoggerProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int transactId, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (transactId) {
				case 1: {
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					// Reads dstFile, then filterSpec, then the flag, in the proxy's write order.
					// The boolean arrives as an int, and any nonzero value counts as true.
					dumpLog(data.readString(), data.readString(), data.readInt() != 0);
					reply.writeNoException();
					return true;
				}
				case 2:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					clearLog();
					reply.writeNoException();
					return true;
				case IBinder.INTERFACE_TRANSACTION:
					reply.writeString("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					return true;
				default:
					return super.onTransact(transactId, data, reply, flags);
			}
		}

		/**
		 * Client side: both methods block on a two-way transaction and recycle their parcels in
		 * finally, whatever the outcome.
		 */
		private static class EnterpriseLoggerProxy implements IEnterpriseLogger {
			/**
			 * Static, so all logger proxies in the process share this one fallback.
			 */
			public static IEnterpriseLogger defaultImpl;
			private IBinder remote;

			EnterpriseLoggerProxy(IBinder binder) {
				this.remote = binder;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void dumpLog(String dstFile, String filterSpec, boolean isAsync) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					data.writeString(dstFile);
					data.writeString(filterSpec);
					data.writeInt(isAsync ? 1 : 0);
					// The fallback is used only when transact returns false and a fallback exists.
					// In every other case readException rethrows an exception the remote recorded.
					if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().dumpLog(dstFile, filterSpec, isAsync);
					} else {
						reply.readException();
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void clearLog() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseLogger");
					// clearLog sends only the interface token, because code 2 carries no arguments
					// and returns no value.
					if (this.remote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
					} else {
						Stub.getDefaultImpl().clearLog();
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

		/**
		 * The first non-null registration wins. Later calls, and calls with null, return false and
		 * leave the fallback unchanged.
		 */
		public static boolean setDefaultImpl(IEnterpriseLogger impl) {
			if (EnterpriseLoggerProxy.defaultImpl != null || impl == null) {
				return false;
			}
			EnterpriseLoggerProxy.defaultImpl = impl;
			return true;
		}

		public static IEnterpriseLogger getDefaultImpl() {
			return EnterpriseLoggerProxy.defaultImpl;
		}

	}

	/**
	 * Do-nothing implementation whose asBinder returns null, since no binder backs it.
	 */
	public static class Default implements IEnterpriseLogger {
		public void dumpLog(String dstFile, String filterSpec, boolean isAsync) throws RemoteException {
		}

		public void clearLog() throws RemoteException {
		}

		public IBinder asBinder() {
			return null;
		}
	}

}
