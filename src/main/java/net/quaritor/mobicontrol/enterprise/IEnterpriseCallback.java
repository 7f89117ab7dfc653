/*
 * Sends four event notifications across Android Binder to another process: an admin status change,
 * an application activation, an activity start and an application crash. Stub.asInterface turns an
 * IBinder into a usable object, either the local Stub when the binder lives in this process or a
 * proxy. The proxy writes the interface descriptor and the arguments into a Parcel and sends it
 * under a transaction code from 1 to 4. Stub.onTransact checks the descriptor, reads the arguments
 * back in the same order and calls the subclass's method. If the remote side leaves a code
 * unhandled, the proxy can pass the call to a process-wide fallback registered through
 * setDefaultImpl.
 */
package net.quaritor.mobicontrol.enterprise;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEnterpriseCallback extends IInterface {

	void onAdminStatusChanged(final String packageName, int status)  throws RemoteException;

	boolean onApplicationActivated(String packageName) throws RemoteException;
	
	void onActivityStarting(Intent newIntent, String component) throws RemoteException;

	void onApplicationCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) throws RemoteException;

	/**
	 * Receiving side: a subclass implements the four callbacks, and the Stub object itself is the
	 * binder that gets passed to other processes.
	 */
	abstract class Stub extends Binder implements IEnterpriseCallback {

		public Stub() {
			attachInterface(this, "net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
		}	

		/**
		 * Returns null for a null binder and the local object for an in-process binder. Any other
		 * binder gets a new proxy on each call.
		 */
		public static IEnterpriseCallback asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iface = binder.queryLocalInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
			if (iface != null && (iface instanceof IEnterpriseCallback)) {
				return (IEnterpriseCallback) iface;
			}
			return new EnterpriseCallbackProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * A Parcel carries no field names, so each case must read values in exactly the order the
		 * proxy wrote them. Reading in a different order gives wrong values without any error.
		 */
		public boolean onTransact(int transactId, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (transactId) {
				case 1: {
					// Rejects the parcel if the caller's interface token does not match this
					// descriptor, before any argument is read.
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					String name = data.readString();
					int adminStatus = data.readInt();
					onAdminStatusChanged(name, adminStatus);
					reply.writeNoException();
					return true;
				}
				case 2:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					boolean ok = this.onApplicationActivated(data.readString());
					reply.writeNoException();
					// The boolean travels as an int, 1 for true and 0 for false, and the proxy
					// treats any nonzero value as true.
					reply.writeInt(ok ? 1 : 0);
					return true;
				case 3:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					Intent newIntent;
					// A leading int tells whether an Intent follows: 0 means the caller passed
					// null. Any other value means the Intent's fields come next and must be read
					// before the component string.
					if (0 != data.readInt()) {
						newIntent = Intent.CREATOR.createFromParcel(data);
					} else {
						newIntent = null;
					}
					onActivityStarting(newIntent, data.readString());
					reply.writeNoException();
					return true;
				case 4:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					// Java evaluates arguments left to right, so these reads run string, int,
					// string, string, long, string, which matches the proxy's write order.
					onApplicationCrashed(data.readString(), data.readInt(), data.readString(), data.readString(), data.readLong(), data.readString());
					reply.writeNoException();
					return true;
				// Answers a descriptor query without an interface token, so enforceInterface is not
				// called here.
				case INTERFACE_TRANSACTION:
					reply.writeString("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					return true;
				default:
					return super.onTransact(transactId, data, reply, flags);
			}
		}


		/**
		 * Client side: wraps a remote binder and sends each call as a two-way transaction (flags
		 * 0) that blocks until the reply is filled.
		 */
		private static class EnterpriseCallbackProxy implements IEnterpriseCallback {
			/**
			 * This field is static, so every proxy of this interface in the process shares the one
			 * fallback.
			 */
			public static IEnterpriseCallback defaultImpl;
			private IBinder remote;

			EnterpriseCallbackProxy(IBinder binder) {
				this.remote = binder;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public void onAdminStatusChanged(String name, int newState) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					data.writeString(name);
					data.writeInt(newState);
					// transact returns false when the remote did not handle code 1. Only in that
					// case, and only if a fallback is set, does the call run locally on the
					// fallback. Otherwise readException rethrows any exception the remote
					// recorded.
					if (!this.remote.transact(1, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onAdminStatusChanged(name, newState);
					} else {
						reply.readException();
					}
					reply.recycle();
					data.recycle();
				} catch (Throwable th) {
					reply.recycle();
					data.recycle();
					throw th;
				}
			}

			public boolean onApplicationActivated(String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					data.writeString(packageName);
					if (this.remote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
						result = reply.readInt() != 0;
					} else {
						result = Stub.getDefaultImpl().onApplicationActivated(packageName);
					}
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void onActivityStarting(Intent intent, String packageName) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					// Writes the presence flag that case 3 expects: 1 followed by the flattened
					// Intent, or 0 alone for null.
					if (intent != null) {
						data.writeInt(1);
						intent.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					data.writeString(packageName);
					if (!this.remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onActivityStarting(intent, packageName);
					} else {
						reply.readException();
					}
					reply.recycle();
					data.recycle();
				} catch (Throwable th) {
					reply.recycle();
					data.recycle();
					throw th;
				}
			}

			public void onApplicationCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseCallback");
					data.writeString(processName);
					data.writeInt(pid);
					data.writeString(shortMsg);
					data.writeString(longMsg);
					data.writeLong(timeMillis);
					data.writeString(stackTrace);
					if (!this.remote.transact(4, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onApplicationCrashed(processName, pid, shortMsg, longMsg, timeMillis, stackTrace);
					} else {
						reply.readException();
					}
					reply.recycle();
					data.recycle();
				} catch (Throwable th) {
					reply.recycle();
					data.recycle();
					throw th;
				}
			}
		}

		/**
		 * The first registration wins. It returns false and changes nothing if a fallback is
		 * already set or impl is null, so a fallback can't be replaced later.
		 */
		public static boolean setDefaultImpl(IEnterpriseCallback impl) {
			if (EnterpriseCallbackProxy.defaultImpl != null || impl == null) {
				return false;
			}
			EnterpriseCallbackProxy.defaultImpl = impl;
			return true;
		}

		public static IEnterpriseCallback getDefaultImpl() {
			return EnterpriseCallbackProxy.defaultImpl;
		}

	}

	/**
	 * Do-nothing implementation: it ignores the events, answers false, and returns null from
	 * asBinder because no binder backs it.
	 */
	public static class Default implements IEnterpriseCallback {
		public void onAdminStatusChanged(String name, int newState) throws RemoteException {
		}

		public boolean onApplicationActivated(String packageName) throws RemoteException {
			return false;
		}

		public void onActivityStarting(Intent intent, String packageName) throws RemoteException {
		}

		public void onApplicationCrashed(String processName, int pid, String shortMsg, String longMsg, long timeMillis, String stackTrace) throws RemoteException {
		}

		public IBinder asBinder() {
			return null;
		}
	}
}
