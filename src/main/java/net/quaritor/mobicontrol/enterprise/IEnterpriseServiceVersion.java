/*
 * Defines a Binder interface with seven argument-free queries: a version string, a package name,
 * an APK digest, an installer identifier, a signature check, an array of compatible versions and
 * an SDK level. Stub runs where the service lives: onTransact matches the transaction code, checks
 * the interface token, calls the local method, then writes a no-exception header followed by the
 * result. Proxy runs in the caller: each method writes the token, calls transact with the matching
 * code, then reads the header and the result in the same order the Stub wrote them. asInterface
 * chooses between a same-process object and a Proxy. A process-wide default implementation, which
 * can be set only once, answers a Proxy call when transact returns false.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;

/**
 * Stub, Proxy and the transaction codes are nested here so that both sides of a call share one
 * descriptor string and one numbering.
 */
public interface IEnterpriseServiceVersion extends android.os.IInterface {

	/* This interface can be used to get version information about device admin service */
	public static abstract class Stub extends Binder implements IEnterpriseServiceVersion {
		/** Construct the stub and attach it to the interface. */
		public Stub() {
			// Registering the descriptor lets queryLocalInterface in asInterface find this object
			// again when the caller is in the same process. The string must match exactly the one
			// used in asInterface, onTransact and the Proxy.
			this.attachInterface(this, "net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
		}
		
		/**
		 * Cast an IBinder object into an IEnterpriseServiceVersion interface, generating
		 * a proxy if needed.
		 */
		public static IEnterpriseServiceVersion asInterface(android.os.IBinder obj) {
			// A null binder gives a null interface, so callers must check the result before using
			// it.
			if ((obj == null)) {
				return null;
			}
			// queryLocalInterface returns an object only for a binder attached in this process
			// under the same descriptor. That object is then called directly, with no parceling.
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
			if (((iin != null) && (iin instanceof IEnterpriseServiceVersion))) {
				return ((IEnterpriseServiceVersion) iin);
			}
			// Any other binder is wrapped, so each interface call becomes one transact round trip.
			return new IEnterpriseServiceVersion.Stub.Proxy(obj);
		}
		
		@Override
		public android.os.IBinder asBinder() {
			// A Stub is its own binder, which is what Service.onBind implementations hand out.
			return this;
		}
		
		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			// This query answers with the descriptor without checking a token, so any caller can
			// learn what the binder implements.
			case INTERFACE_TRANSACTION: {
				reply.writeString("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
                return true;
			}
			case TRANSACTION_getVersionInfo: {
				// Reads the token that the Proxy wrote with writeInterfaceToken and throws if it
				// names another interface. The data is then not served.
				data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
				String _result = this.getVersionInfo();
				// The header must come before the result because the Proxy calls readException
				// before reading the value.
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getServiceBundleID: {
				data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
				String _result = this.getServiceBundleID();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getServiceApkDigest: {
				data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
				String _result = this.getServiceApkDigest();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_getInstallerIdentifier: {
				data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
				String _result = this.getInstallerIdentifier();
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			case TRANSACTION_validatePlatformSignature: {
				data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
				boolean _result = this.validatePlatformSignature();
				reply.writeNoException();
				// A boolean crosses the parcel as an int. The Proxy turns any non-zero value back
				// into true.
				reply.writeInt(_result ? 1 : 0);
				return true;
			}
			case TRANSACTION_getCompatibleAndroidVersions: {
				data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
				int[] _result = this.getCompatibleAndroidVersions();
				reply.writeNoException();
				// The array is written with its length, and the Proxy reads it back with
				// createIntArray.
				reply.writeIntArray(_result);
				return true;
			}
			case TRANSACTION_getFrameworkSdkVersion: {
				data.enforceInterface("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
				int _result = this.getFrameworkSdkVersion();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			default: {
				// Unknown codes go to Binder's own handling. Its false result is what lets a Proxy
				// fall back to the default implementation.
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * Client-side half of the interface, used when the binder lives in another process.
		 */
		private static class Proxy implements IEnterpriseServiceVersion {
			
			/**
			 * Shared by every Proxy in the process. Stub.setDefaultImpl fills it only while it is
			 * null, but this public field can also be assigned directly.
			 */
			public static IEnterpriseServiceVersion sDefaultImpl;

			/**
			 * The remote binder that every call is sent through. It is also returned by asBinder.
			 */
			private android.os.IBinder mRemote;
			
			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}
			
			@Override
			public String getVersionInfo() throws android.os.RemoteException {
				// Both parcels come from the Parcel pool. The finally block returns them even
				// after an early return or an exception.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					// Flag 0 makes this a blocking call that waits for the reply.
					boolean _status = mRemote.transact(Stub.TRANSACTION_getVersionInfo, _data, _reply, 0);
					// transact returns false when the remote side did not handle the code. Only
					// then, and only if a default implementation is set, does the call go to that
					// implementation. If none is set, the reply is read as usual.
					if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVersionInfo();
                    }
					// Rethrows here any exception the remote side wrote in place of the
					// no-exception header.
					_reply.readException();
					_result = _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public String getServiceBundleID() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					boolean _status = mRemote.transact(Stub.TRANSACTION_getServiceBundleID, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceBundleID();
                    }
					_reply.readException();
					_result = _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			@Override
			public String getServiceApkDigest() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					boolean _status = mRemote.transact(Stub.TRANSACTION_getServiceApkDigest, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getServiceApkDigest();
                    }
					_reply.readException();
					_result = _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public String getInstallerIdentifier() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					boolean _status = mRemote.transact(Stub.TRANSACTION_getInstallerIdentifier, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getInstallerIdentifier();
                    }
					_reply.readException();
					_result = _reply.readString();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public boolean validatePlatformSignature() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					boolean _status = mRemote.transact(Stub.TRANSACTION_validatePlatformSignature, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().validatePlatformSignature();
                    }
					_reply.readException();
					// Reverses the 1/0 encoding used by the Stub.
					_result = (0 != _reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public int[] getCompatibleAndroidVersions() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int[] _result;
				try {
					_data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					boolean _status = mRemote.transact(Stub.TRANSACTION_getCompatibleAndroidVersions, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getCompatibleAndroidVersions();
                    }
					_reply.readException();
					// Matches the writeIntArray on the Stub side.
					_result = _reply.createIntArray();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public int getFrameworkSdkVersion() throws android.os.RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken("net.quaritor.mobicontrol.enterprise.IEnterpriseServiceVersion");
					boolean _status = mRemote.transact(Stub.TRANSACTION_getFrameworkSdkVersion, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getFrameworkSdkVersion();
                    }
					_reply.readException();
					_result = _reply.readInt();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
		
		/**
		 * Codes are numbered from FIRST_CALL_TRANSACTION in declaration order, for example
		 * getFrameworkSdkVersion is FIRST_CALL_TRANSACTION + 6. The Stub and every Proxy that
		 * talks to it must use the same numbers.
		 */
		static final int TRANSACTION_getVersionInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION);
		
		static final int TRANSACTION_getServiceBundleID = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		
		static final int TRANSACTION_getServiceApkDigest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

		static final int TRANSACTION_getInstallerIdentifier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

		static final int TRANSACTION_validatePlatformSignature = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

		static final int TRANSACTION_getCompatibleAndroidVersions = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

		static final int TRANSACTION_getFrameworkSdkVersion = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);

		/**
		 * Accepts only the first non-null implementation. For example, setting A returns true,
		 * then setting B returns false and A stays in place. Passing null never clears it.
		 */
		public static boolean setDefaultImpl(IEnterpriseServiceVersion impl) {
			if (Stub.Proxy.sDefaultImpl == null && impl != null) {
				Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}
		
		/**
		 * Read by each Proxy method after a transact that returned false.
		 */
		public static IEnterpriseServiceVersion getDefaultImpl() {
			return Stub.Proxy.sDefaultImpl;
		}	
	}

	/**
	 * getVersionInfo  This should return the Enterprise Service Version String
	 *
	 */
	public String getVersionInfo() throws android.os.RemoteException;

	/**
	 * getServiceBundleID  This should return the Enterprise Service Package Name
	 *
	 */
	public String getServiceBundleID() throws android.os.RemoteException;

	/**
	 * getServiceApkDigest  This should return the Enterprise Service APK's digest
	 *
	 */
	public String getServiceApkDigest() throws android.os.RemoteException;

    /**
     * getInstallerIdentifier  This will return the installer identifier
     *
     */
    public String getInstallerIdentifier() throws android.os.RemoteException;

    /**
     * validatePlatformSignature  This will check if we are platform signed
     *
     */
    public boolean validatePlatformSignature() throws android.os.RemoteException;

    /**
     * getCompatibleAndroidVersions  This will return an array of compatible Android versions
     *
     */
    public int[] getCompatibleAndroidVersions() throws android.os.RemoteException;

    /**
     * getFrameworkSdkVersion  This will return the SDK Version of the framework
     *
     */
    public int getFrameworkSdkVersion() throws android.os.RemoteException;

    /**
     * No-op implementation: every query returns null, false or 0, and asBinder returns null. It is
     * usable as a value for setDefaultImpl.
     */
    static class Default implements IEnterpriseServiceVersion {
        @Override
        public String getVersionInfo() throws android.os.RemoteException {
            return null;
        }

        @Override
        public String getServiceBundleID() throws android.os.RemoteException {
            return null;
        }

        @Override
        public String getServiceApkDigest() throws android.os.RemoteException {
            return null;
        }

        @Override
        public String getInstallerIdentifier() throws android.os.RemoteException {
            return null;
        }

        @Override
        public boolean validatePlatformSignature() throws android.os.RemoteException {
            return false;
        }

        @Override
        public int[] getCompatibleAndroidVersions() throws android.os.RemoteException {
            return null;
        }

        @Override
        public int getFrameworkSdkVersion() throws android.os.RemoteException {
            return 0;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
