/*
 * Exposes file operations on another process over Android Binder: directory creation, rename,
 * delete and copy, plus a per-path sequence of creating a random-access file, writing blocks,
 * syncing and closing. Each call is identified by a fixed transaction code, and the proxy and the
 * stub share those constants. The proxy writes the descriptor token and the arguments into a
 * Parcel. Stub.onTransact verifies the token, reads the arguments in the same order, calls the
 * subclass and writes back any boolean result. Calls are linked only by the path string, and
 * neither the proxy nor the stub checks the order in which they arrive. If the remote leaves a
 * code unhandled, proxies can use a single fallback registered with setDefaultImpl.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEnterpriseFileSystemService extends IInterface {

	boolean createDirectory(String path) throws RemoteException;
	
	boolean renameFile(String fromPath, String toPath) throws RemoteException;

	boolean delete(String path) throws RemoteException;

	void copyFile(String sourcePath, String destinationPath) throws RemoteException;

	boolean createRandomAccessFile(String path) throws RemoteException;

	void writeFileBlock(String path, long pos, byte[] buf, int offset, int length) throws RemoteException;

	void syncFile(String path) throws RemoteException;
	
	void close(String path) throws RemoteException;
	
	/**
	 * Receiving side: a subclass supplies the real file operations, and the Stub is itself the
	 * binder handed to callers.
	 */
	public static abstract class Stub extends Binder implements IEnterpriseFileSystemService {

		/**
		 * FIRST_CALL_TRANSACTION is 1, so these codes run from 1 for createDirectory to 8 for
		 * close. Both sides must agree on them: reordering the constants changes which method a
		 * given code reaches on a peer built with the old numbering.
		 */
		protected static final int TRANSACTION_createDirectory = IBinder.FIRST_CALL_TRANSACTION + 0;
		protected static final int TRANSACTION_renameFile = IBinder.FIRST_CALL_TRANSACTION + 1;
		protected static final int TRANSACTION_delete = IBinder.FIRST_CALL_TRANSACTION + 2;
		protected static final int TRANSACTION_copyFile = IBinder.FIRST_CALL_TRANSACTION + 3;
		protected static final int TRANSACTION_createRandomAccessFile = IBinder.FIRST_CALL_TRANSACTION + 4;
		protected static final int TRANSACTION_writeFileBlock = IBinder.FIRST_CALL_TRANSACTION + 5;
		protected static final int TRANSACTION_syncFile = IBinder.FIRST_CALL_TRANSACTION + 6;
		protected static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 7;
		public Stub() {
			attachInterface(this, "net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
		}
		
		/**
		 * Returns null for a null binder and the same-process Stub when queryLocalInterface finds
		 * one. Otherwise it wraps the binder in a new proxy.
		 */
		public static IEnterpriseFileSystemService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iface = binder.queryLocalInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
			if (iface != null && (iface instanceof IEnterpriseFileSystemService)) {
				return (IEnterpriseFileSystemService) iface;
			}
			return new EnterpriseFileSystemServiceProxy(binder);

		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case reads values in the order the matching proxy method wrote them, since a Parcel
		 * is a plain sequence with no field names.
		 */
		public boolean onTransact(int transactId, Parcel data, Parcel reply, int flags)  throws RemoteException {
			switch (transactId) {
				case TRANSACTION_createDirectory: {
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					// The result goes back as an int, 1 or 0, after writeNoException. The proxy
					// reads it only after readException has confirmed that no error was recorded.
					boolean mkdir = createDirectory(data.readString());
					reply.writeNoException();
					reply.writeInt(mkdir ? 1 : 0);
					return true;
				}
				case TRANSACTION_renameFile: {
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					// Arguments are read left to right, so fromPath is read before toPath,
					// matching the order the proxy wrote them.
					boolean rename = renameFile(data.readString(), data.readString());
					reply.writeNoException();
					reply.writeInt(rename ? 1 : 0);
					return true;
				}
				case TRANSACTION_delete: {
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					boolean del = delete(data.readString());
					reply.writeNoException();
					reply.writeInt(del ? 1 : 0);
					return true;
				}
				case TRANSACTION_copyFile:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					copyFile(data.readString(), data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_createRandomAccessFile:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					boolean ok = createRandomAccessFile(data.readString());
					reply.writeNoException();
					reply.writeInt(ok ? 1 : 0);
					return true;
				case TRANSACTION_writeFileBlock:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					// The reads run path, position, byte array, offset, length. createByteArray
					// builds a new array from the length-prefixed bytes, so the implementation
					// gets its own array. offset and length then select the slice within it.
					writeFileBlock(data.readString(), data.readLong(), data.createByteArray(), data.readInt(), data.readInt());
					reply.writeNoException();
					return true;
				case TRANSACTION_syncFile:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					syncFile(data.readString());
					reply.writeNoException();
					return true;
				case TRANSACTION_close:
					data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					close(data.readString());
					reply.writeNoException();
					return true;
				// Descriptor query from the Binder framework. It arrives without an interface
				// token, so no enforceInterface call is made here.
				case INTERFACE_TRANSACTION:
					reply.writeString("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					return true;
				default:
					return super.onTransact(transactId, data, reply, flags);
			}
		}

		/**
		 * Client side: each method runs a blocking two-way transaction (flags 0) on the remote
		 * binder. The finally block returns both pooled parcels on every path, including
		 * exceptions.
		 */
		private static class EnterpriseFileSystemServiceProxy implements IEnterpriseFileSystemService {
			/**
			 * Static and shared by all proxies of this interface in the process. It stays null
			 * until Stub.setDefaultImpl stores a non-null value.
			 */
			public static IEnterpriseFileSystemService defaultImpl;
			private IBinder remote;

			EnterpriseFileSystemServiceProxy(IBinder binder) {
				this.remote = binder;
			}

			public IBinder asBinder() {
				return this.remote;
			}

			public boolean createDirectory(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					data.writeString(path);
					// The reply is read unless transact returned false, meaning the remote left
					// the code unhandled, and a fallback is registered. In that one case the call
					// runs on the fallback and no reply is read. readException rethrows an
					// exception the remote recorded, before readInt is reached.
					if (this.remote.transact(Stub.TRANSACTION_createDirectory, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
						result = reply.readInt() != 0;
					} else {
						result = Stub.getDefaultImpl().createDirectory(path);
					}
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean renameFile(String fromPath, String toPath) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					data.writeString(fromPath);
					data.writeString(toPath);
					if (this.remote.transact(Stub.TRANSACTION_renameFile, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
						result = reply.readInt() != 0;
					} else {
						result = Stub.getDefaultImpl().renameFile(fromPath, toPath);
					}
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean delete(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					data.writeString(path);
					if (this.remote.transact(Stub.TRANSACTION_delete, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
						result = reply.readInt() != 0;
					} else {
						result = Stub.getDefaultImpl().delete(path);
					}
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void copyFile(String sourcePath, String destinationPath) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					data.writeString(sourcePath);
					data.writeString(destinationPath);
					// No result is read for copyFile. The reply holds only the exception header,
					// so readException is the only check that the copy finished without error.
					if (this.remote.transact(Stub.TRANSACTION_copyFile, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
					} else {
						Stub.getDefaultImpl().copyFile(sourcePath, destinationPath);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public boolean createRandomAccessFile(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					data.writeString(path);
					if (this.remote.transact(Stub.TRANSACTION_createRandomAccessFile, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
						result = reply.readInt() != 0;
					} else {
						result = Stub.getDefaultImpl().createRandomAccessFile(path);
					}
					return result;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void writeFileBlock(String path, long pos, byte[] buf, int offset, int length) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					data.writeString(path);
					data.writeLong(pos);
					// The whole array is sent, not just the slice. With a 65536-byte buf, offset 0
					// and length 100, all 65536 bytes cross the binder, and the receiver uses
					// offset and length to pick the 100 it writes.
					data.writeByteArray(buf);
					data.writeInt(offset);
					data.writeInt(length);
					// The fallback gets the caller's original arguments, including the same buf,
					// because it runs in this process.
					if (this.remote.transact(Stub.TRANSACTION_writeFileBlock, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
					} else {
						Stub.getDefaultImpl().writeFileBlock(path, pos, buf, offset, length);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void syncFile(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					data.writeString(path);
					if (this.remote.transact(Stub.TRANSACTION_syncFile, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
					} else {
						Stub.getDefaultImpl().syncFile(path);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void close(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseFileSystemService");
					data.writeString(path);
					if (this.remote.transact(Stub.TRANSACTION_close, data, reply, 0) || Stub.getDefaultImpl() == null) {
						reply.readException();
					} else {
						Stub.getDefaultImpl().close(path);
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}

		/**
		 * Registers the fallback once. It returns false without changing anything if one is
		 * already set or impl is null.
		 */
		public static boolean setDefaultImpl(IEnterpriseFileSystemService impl) {
			if (EnterpriseFileSystemServiceProxy.defaultImpl != null || impl == null) {
				return false;
			}
			EnterpriseFileSystemServiceProxy.defaultImpl = impl;
			return true;
		}

		public static IEnterpriseFileSystemService getDefaultImpl() {
			return EnterpriseFileSystemServiceProxy.defaultImpl;
		}

	}

	/**
	 * Do-nothing implementation: each boolean operation reports false and the others do nothing.
	 * asBinder returns null because this object is not a binder.
	 */
	public static class Default implements IEnterpriseFileSystemService {
		public boolean createDirectory(String path) throws RemoteException {
			return false;
		}

		public boolean renameFile(String fromPath, String toPath) throws RemoteException {
			return false;
		}

		public boolean delete(String path) throws RemoteException {
			return false;
		}

		public void copyFile(String sourcePath, String destinationPath) throws RemoteException {
		}

		public boolean createRandomAccessFile(String path) throws RemoteException {
			return false;
		}

		public void writeFileBlock(String path, long pos, byte[] buf, int offset, int length) throws RemoteException {
		}

		public void syncFile(String path) throws RemoteException {
		}

		public void close(String path) throws RemoteException {
		}

		public IBinder asBinder() {
			return null;
		}
	}

}
