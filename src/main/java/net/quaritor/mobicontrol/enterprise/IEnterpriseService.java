/*
 * Defines a cross-process contract for device administration: turning admin mode on and off,
 * unlocking the key store, managing certificates, VPN profiles and POP/IMAP or EAS email accounts,
 * and checking, granting and revoking app permissions. Stub is the service side: a Binder whose
 * onTransact decodes each numbered request from the incoming Parcel, calls the matching abstract
 * method and writes a reply. Stub.Proxy is the client side: each method writes the interface token
 * and its arguments in the same order onTransact reads them, calls transact, then reads the
 * exception header and the result. asInterface returns the local object when caller and service
 * share a process, and otherwise wraps the binder in a Proxy. A single static fallback
 * implementation, shared by every Proxy in the process, is used when the remote side does not
 * handle a transaction, and Default is an inert implementation that fits that role.
 */
package net.quaritor.mobicontrol.enterprise;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.enterprise.cert.CertificateMetaInfo;
import net.quaritor.mobicontrol.enterprise.email.EasEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.email.PopImapEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileInfo;

/**
 * Every method declares RemoteException because a call made through Stub.Proxy crosses a process
 * boundary and can fail in transport, independent of what the implementation does.
 */
public interface IEnterpriseService extends IInterface {
  /**
   * The callback is sent as a binder object, so the service receives something it can call back
   * into the registering process through, not a serialized copy.
   */
  void registerCallback(IEnterpriseCallback callback) throws RemoteException;

  void unregisterCallback(IEnterpriseCallback callback) throws RemoteException;

  /**
   * Sent as a single int, 1 for true and 0 for false, and decoded as true for any non-zero value.
   */
  void setAdminEnabled(boolean enabled) throws RemoteException;

  boolean isAdminEnabled() throws RemoteException;

  boolean isKeyStoreUsable() throws RemoteException;

  boolean unlockKeyStore(String password) throws RemoteException;

  /**
   * The arguments are written and read in the declared order: type, certificate bytes, alias,
   * store password; a null byte array crosses the boundary as null.
   */
  boolean installCertificate(String certType, byte[] certData, String alias, String storePassword) throws RemoteException;

  boolean deleteCertificate(String certType, String alias) throws RemoteException;

  boolean resetCertificates() throws RemoteException;

  boolean isCertificateInstalled(String alias) throws RemoteException;

  List<String> listCertificates() throws RemoteException;

  CertificateMetaInfo getCertificateMetaInfo(String alias) throws RemoteException;

  /**
   * A null profile is allowed and is signalled by a leading 0 flag instead of a profile body, so
   * the implementation must handle null.
   */
  boolean setVpnProfile(VpnProfileInfo profileInfo) throws RemoteException;

  boolean deleteVpnProfile(String profileName) throws RemoteException;

  List<VpnProfileInfo> listVpnProfiles() throws RemoteException;

  String getDeviceExchangeId() throws RemoteException;

  /**
   * Like setVpnProfile, a null account info crosses as a 0 presence flag and reaches the
   * implementation as null.
   */
  boolean setPOPIMAPEmailAccount(PopImapEmailAccountInfo popImapEmailAccountInfo) throws RemoteException;

  boolean setEASEmailAccount(EasEmailAccountInfo easEmailAccountInfo) throws RemoteException;

  boolean isAccountAvailable(String emailAddress, String accountType) throws RemoteException;

  /**
   * The count is passed back as a raw int with no range check on either side.
   */
  int getEmailAccountsSize() throws RemoteException;

  long getEmailAccountId(String emailAddress) throws RemoteException;

  void deleteEmailAccount(String emailAddress, String accountType) throws RemoteException;

  /**
   * The int returned by the implementation is written and read back unchanged; neither side
   * interprets it.
   */
  int checkPermission(String packageName, String permission) throws RemoteException;

  void grantPermission(String packageName, String permission) throws RemoteException;

  void revokePermission(String packageName, String permission) throws RemoteException;

  /**
   * flagMask and flagValues travel as two raw ints, mask first, and are not combined or validated
   * by the transport code.
   */
  void setPermissionFlags(String packageName, String permission, int flagMask, int flagValues) throws RemoteException;


  /**
   * Service-side base class: a concrete service extends it, implements the interface methods, and
   * hands the instance out as an IBinder; incoming calls arrive in onTransact.
   */
  abstract class Stub extends Binder implements IEnterpriseService {
    /**
     * Written as the interface token at the start of every request and checked by enforceInterface
     * on receipt, so both processes must use the identical string or every call is rejected.
     */
    private static final String DESCRIPTOR = "net.quaritor.mobicontrol.enterprise.IEnterpriseService";
    /**
     * Transaction codes are the wire identity of each method; Proxy and onTransact must use the
     * same number for the same method, and renumbering breaks any peer built with the old numbers.
     * They start at 1, the first code Binder leaves for user-defined calls.
     */
    private static final int TRANSACTION_registerCallback = 1;
    private static final int TRANSACTION_unregisterCallback = 2;
    private static final int TRANSACTION_setAdminEnabled = 3;
    private static final int TRANSACTION_isAdminEnabled = 4;
    private static final int TRANSACTION_isKeyStoreUsable = 5;
    private static final int TRANSACTION_unlockKeyStore = 6;
    private static final int TRANSACTION_installCertificate = 7;
    private static final int TRANSACTION_deleteCertificate = 8;
    private static final int TRANSACTION_resetCertificates = 9;
    private static final int TRANSACTION_isCertificateInstalled = 10;
    private static final int TRANSACTION_listCertificates = 11;
    private static final int TRANSACTION_getCertificateMetaInfo = 12;
    private static final int TRANSACTION_setVpnProfile = 13;
    private static final int TRANSACTION_deleteVpnProfile = 14;
    private static final int TRANSACTION_listVpnProfiles = 15;
    private static final int TRANSACTION_getDeviceExchangeId = 16;
    private static final int TRANSACTION_setPOPIMAPEmailAccount = 17;
    private static final int TRANSACTION_setEASEmailAccount = 18;
    private static final int TRANSACTION_isAccountAvailable = 19;
    private static final int TRANSACTION_getEmailAccountsSize = 20;
    private static final int TRANSACTION_getEmailAccountId = 21;
    private static final int TRANSACTION_deleteEmailAccount = 22;
    private static final int TRANSACTION_checkPermission = 23;
    private static final int TRANSACTION_grantPermission = 24;
    private static final int TRANSACTION_revokePermission = 25;
    /**
     * A new method needs the next free code, 27, so that the existing codes 1 to 26 keep their
     * meaning.
     */
    private static final int TRANSACTION_setPermissionFlags = 26;

    public Stub() {
      // Registering this object under the descriptor is what lets queryLocalInterface in
      // asInterface find it when the caller lives in the same process.
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Converts a raw binder, typically the one handed to a service connection, into a usable
     * interface, picking the cheapest route to the implementation.
     */
    public static IEnterpriseService asInterface(IBinder obj) {
      // A null binder, such as one from a service that is not yet connected, yields null rather
      // than a Proxy that would fail on first use.
      if ((obj == null)) return null;

      // queryLocalInterface returns a non-null value only for a binder created in this process and
      // registered under the same descriptor, as the constructor does.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IEnterpriseService))) {
        // Same-process case: calls go straight to the implementation with no parceling, so
        // arguments are passed by reference.
        return ((IEnterpriseService) iin);
      }

      // Remote case: a fresh Proxy is made on each call, so two results from the same binder are
      // distinct objects even though both reach the same service.
      return new Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      // Stub is itself the Binder, so it returns itself as the transport object.
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // These three stay null unless the caller set the presence flag, so the implementation
      // receives null for a null argument rather than an empty object.
      VpnProfileInfo vpnProfileInfo = null;
      PopImapEmailAccountInfo popImapInfo = null;
      EasEmailAccountInfo easInfo = null;
      switch (code) {
        // The standard descriptor query is answered before any token check, since the caller asks
        // it precisely to learn which interface this binder speaks.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;

        case TRANSACTION_registerCallback:
          // enforceInterface rejects the request when the token at the head of the parcel differs
          // from DESCRIPTOR, so a mismatched client fails here before any argument is read.
          data.enforceInterface(DESCRIPTOR);
          // A null binder read from the parcel gives a null callback, so registerCallback must
          // accept null.
          IEnterpriseCallback callbackToRegister = IEnterpriseCallback.Stub.asInterface(data.readStrongBinder());
          registerCallback(callbackToRegister);
          // The reply must begin with this header because Proxy calls readException before reading
          // anything else.
          reply.writeNoException();
          return true;

        case TRANSACTION_unregisterCallback:
          data.enforceInterface(DESCRIPTOR);
          IEnterpriseCallback callbackToUnregister = IEnterpriseCallback.Stub.asInterface(data.readStrongBinder());
          unregisterCallback(callbackToUnregister);
          reply.writeNoException();
          return true;

        case TRANSACTION_setAdminEnabled:
          data.enforceInterface(DESCRIPTOR);
          // Any non-zero int counts as true; Proxy always sends 1 or 0, so 0 is the only false
          // value.
          boolean enabled = (0 != data.readInt());
          setAdminEnabled(enabled);
          reply.writeNoException();
          return true;

        case TRANSACTION_isAdminEnabled:
          data.enforceInterface(DESCRIPTOR);
          boolean adminEnabled = isAdminEnabled();
          reply.writeNoException();
          // Booleans go back as 1 or 0, which Proxy turns into true for any non-zero value.
          reply.writeInt(((adminEnabled) ? 1 : 0));
          return true;

        case TRANSACTION_isKeyStoreUsable:
          data.enforceInterface(DESCRIPTOR);
          boolean keyStoreUsable = isKeyStoreUsable();
          reply.writeNoException();
          reply.writeInt(((keyStoreUsable) ? 1 : 0));
          return true;

        case TRANSACTION_unlockKeyStore:
          data.enforceInterface(DESCRIPTOR);
          String unlockPassword = data.readString();
          boolean unlocked = unlockKeyStore(unlockPassword);
          reply.writeNoException();
          reply.writeInt(((unlocked) ? 1 : 0));
          return true;

        case TRANSACTION_installCertificate:
          data.enforceInterface(DESCRIPTOR);
          String certType = data.readString();
          // The certificate bytes sit between the type and alias strings, so reading them out of
          // order would shift every later field.
          byte[] certData = data.createByteArray();
          String certAlias = data.readString();
          String storePassword = data.readString();
          boolean installed = installCertificate(certType, certData, certAlias, storePassword);
          reply.writeNoException();
          reply.writeInt(((installed) ? 1 : 0));
          return true;

        case TRANSACTION_deleteCertificate:
          data.enforceInterface(DESCRIPTOR);
          String deleteCertType = data.readString();
          String deleteAlias = data.readString();
          boolean deleted = deleteCertificate(deleteCertType, deleteAlias);
          reply.writeNoException();
          reply.writeInt(((deleted) ? 1 : 0));
          return true;

        case TRANSACTION_resetCertificates:
          data.enforceInterface(DESCRIPTOR);
          boolean reset = resetCertificates();
          reply.writeNoException();
          reply.writeInt(((reset) ? 1 : 0));
          return true;

        case TRANSACTION_isCertificateInstalled:
          data.enforceInterface(DESCRIPTOR);
          String installedAlias = data.readString();
          boolean certificateInstalled = isCertificateInstalled(installedAlias);
          reply.writeNoException();
          reply.writeInt(((certificateInstalled) ? 1 : 0));
          return true;

        case TRANSACTION_listCertificates:
          data.enforceInterface(DESCRIPTOR);
          List<String> certificates = listCertificates();
          reply.writeNoException();
          // A null list is written as a negative count and comes back as null, so an empty result
          // and a missing result stay distinguishable.
          reply.writeStringList(certificates);
          return true;

        case TRANSACTION_getCertificateMetaInfo:
          data.enforceInterface(DESCRIPTOR);
          String metaInfoAlias = data.readString();
          CertificateMetaInfo metaInfo = getCertificateMetaInfo(metaInfoAlias);
          reply.writeNoException();
          // A presence flag precedes the object: 1 then the body, or 0 alone for null, matching
          // the check Proxy makes before calling the CREATOR.
          if ((metaInfo != null)) {
            reply.writeInt(1);
            // Flag 1 is the parcelable flag that marks a value being written as a return value.
            metaInfo.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;

        case TRANSACTION_setVpnProfile:
          data.enforceInterface(DESCRIPTOR);
          // A 0 flag means the caller passed null, so no body follows and the CREATOR must not be
          // called or it would read past the data.
          if (0 != data.readInt()) {
            vpnProfileInfo = VpnProfileInfo.CREATOR.createFromParcel(data);
          }
          boolean vpnProfileSet = setVpnProfile(vpnProfileInfo);
          reply.writeNoException();
          reply.writeInt(((vpnProfileSet) ? 1 : 0));
          return true;

        case TRANSACTION_deleteVpnProfile:
          data.enforceInterface(DESCRIPTOR);
          String vpnProfileName = data.readString();
          boolean vpnProfileDeleted = deleteVpnProfile(vpnProfileName);
          reply.writeNoException();
          reply.writeInt(((vpnProfileDeleted) ? 1 : 0));
          return true;

        case TRANSACTION_listVpnProfiles:
          data.enforceInterface(DESCRIPTOR);
          List<VpnProfileInfo> vpnProfiles = listVpnProfiles();
          reply.writeNoException();
          // The typed list is written with its count and each element's own body, and Proxy
          // rebuilds it with VpnProfileInfo.CREATOR.
          reply.writeTypedList(vpnProfiles);
          return true;

        case TRANSACTION_getDeviceExchangeId:
          data.enforceInterface(DESCRIPTOR);
          String deviceExchangeId = getDeviceExchangeId();
          reply.writeNoException();
          // A null string from the implementation is sent as null and read back as null by Proxy.
          reply.writeString(deviceExchangeId);
          return true;

        case TRANSACTION_setPOPIMAPEmailAccount:
          data.enforceInterface(DESCRIPTOR);
          // Same presence-flag scheme as setVpnProfile: 0 means null was passed and nothing more
          // follows.
          if (0 != data.readInt()) {
            popImapInfo = PopImapEmailAccountInfo.CREATOR.createFromParcel(data);
          }
          boolean popImapAccountSet = setPOPIMAPEmailAccount(popImapInfo);
          reply.writeNoException();
          reply.writeInt(((popImapAccountSet) ? 1 : 0));
          return true;

        case TRANSACTION_setEASEmailAccount:
          data.enforceInterface(DESCRIPTOR);
          // Same presence-flag scheme: the EAS account body is read only when the leading int is
          // non-zero.
          if (0 != data.readInt()) {
            easInfo = EasEmailAccountInfo.CREATOR.createFromParcel(data);
          }
          boolean easAccountSet = setEASEmailAccount(easInfo);
          reply.writeNoException();
          reply.writeInt(((easAccountSet) ? 1 : 0));
          return true;

        case TRANSACTION_isAccountAvailable:
          data.enforceInterface(DESCRIPTOR);
          String availableEmailAddress = data.readString();
          String availableAccountType = data.readString();
          boolean accountAvailable = isAccountAvailable(availableEmailAddress, availableAccountType);
          reply.writeNoException();
          reply.writeInt(((accountAvailable) ? 1 : 0));
          return true;

        case TRANSACTION_getEmailAccountsSize:
          data.enforceInterface(DESCRIPTOR);
          int emailAccountsSize = getEmailAccountsSize();
          reply.writeNoException();
          reply.writeInt(emailAccountsSize);
          return true;

        case TRANSACTION_getEmailAccountId:
          data.enforceInterface(DESCRIPTOR);
          String accountEmailAddress = data.readString();
          long emailAccountId = getEmailAccountId(accountEmailAddress);
          reply.writeNoException();
          // The id is sent as a 64-bit long, so the full range of the implementation's value
          // survives the trip.
          reply.writeLong(emailAccountId);
          return true;

        case TRANSACTION_deleteEmailAccount:
          data.enforceInterface(DESCRIPTOR);
          String deleteEmailAddress = data.readString();
          String deleteAccountType = data.readString();
          // This method returns nothing, so after the header the reply carries no result and Proxy
          // reads none.
          deleteEmailAccount(deleteEmailAddress, deleteAccountType);
          reply.writeNoException();
          return true;

        case TRANSACTION_checkPermission:
          data.enforceInterface(DESCRIPTOR);
          String checkPackageName = data.readString();
          String checkPermissionName = data.readString();
          int permissionState = checkPermission(checkPackageName, checkPermissionName);
          reply.writeNoException();
          // The state int is passed back unchanged for the caller to interpret.
          reply.writeInt(permissionState);
          return true;

        case TRANSACTION_grantPermission:
          data.enforceInterface(DESCRIPTOR);
          String grantPackageName = data.readString();
          String grantPermissionName = data.readString();
          grantPermission(grantPackageName, grantPermissionName);
          reply.writeNoException();
          return true;

        case TRANSACTION_revokePermission:
          data.enforceInterface(DESCRIPTOR);
          String revokePackageName = data.readString();
          String revokePermissionName = data.readString();
          revokePermission(revokePackageName, revokePermissionName);
          reply.writeNoException();
          return true;

        case TRANSACTION_setPermissionFlags:
          data.enforceInterface(DESCRIPTOR);
          String flagsPackageName = data.readString();
          String flagsPermissionName = data.readString();
          // Mask is read before values, mirroring the write order in Proxy; swapping either side
          // would silently exchange the two.
          int flagMask = data.readInt();
          int flagValues = data.readInt();
          setPermissionFlags(flagsPackageName, flagsPermissionName, flagMask, flagValues);
          reply.writeNoException();
          return true;
      }

      // Codes not handled above go to Binder, which handles its own system codes and returns false
      // for unknown ones, making the calling Proxy fall back to the default implementation if one
      // is set.
      return super.onTransact(code, data, reply, flags);
    }

    // The fallback implementation can be set only once.
    public static boolean setDefaultImpl(IEnterpriseService impl) {
      // Returns false both for a null argument and when a fallback is already stored; because the
      // field is static, one fallback serves every Proxy in the process.
      if (Proxy.defaultImpl == null && impl != null) {
        Proxy.defaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IEnterpriseService getDefaultImpl() {
      // Returns null until setDefaultImpl has accepted an implementation.
      return Proxy.defaultImpl;
    }

    private static class Proxy implements IEnterpriseService {
      /**
       * Static and shared by every Proxy; set through Stub.setDefaultImpl and consulted only when
       * transact returns false.
       */
      public static IEnterpriseService defaultImpl;
      /**
       * The remote binder all transactions are sent to; it is fixed when the Proxy is built.
       */
      private IBinder binder;

      Proxy(IBinder binder) {
        this.binder = binder;
      }

      @Override
      public IBinder asBinder() {
        // Returns the remote binder rather than this wrapper, so the interface can be passed on to
        // other processes or compared by its binder.
        return binder;
      }

      @Override
      public void registerCallback(IEnterpriseCallback callback) throws RemoteException {
        // Both parcels come from a shared pool and are returned in the finally block on every
        // path, including when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          // The token must be written first because enforceInterface reads it before any argument.
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // A null callback is sent as a null binder, which the service decodes back into a null
          // callback.
          data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));

          // Flag 0 makes this a blocking call that waits for the reply. When transact returns
          // false, meaning the remote side did not handle the code, the stored fallback takes the
          // call if there is one; otherwise execution falls through to readException on the reply
          // as it stands.
          if (!binder.transact(TRANSACTION_registerCallback, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().registerCallback(callback);
            return;
          }

          // Rethrows, in this process, an exception that the service side recorded in the reply
          // header; with no exception recorded it consumes the header and returns.
          reply.readException();
        } finally {
          // Recycling both parcels returns them to the pool; neither may be touched after this
          // point.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void unregisterCallback(IEnterpriseCallback callback) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeStrongBinder(((callback != null) ? callback.asBinder() : null));

          if (!binder.transact(TRANSACTION_unregisterCallback, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().unregisterCallback(callback);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setAdminEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The boolean is encoded as 1 or 0 because Parcel carries it as an int here.
          data.writeInt(((enabled) ? 1 : 0));

          if (!binder.transact(TRANSACTION_setAdminEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setAdminEnabled(enabled);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isAdminEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_isAdminEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            // The fallback's answer is returned directly and the reply parcel is never read.
            return Stub.getDefaultImpl().isAdminEnabled();
          }

          reply.readException();
          // Any non-zero int is true, so an empty reply, which reads as 0, yields false.
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isKeyStoreUsable() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_isKeyStoreUsable, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isKeyStoreUsable();
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean unlockKeyStore(String password) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The password is written as an ordinary string and reaches the implementation
          // unchanged.
          data.writeString(password);

          if (!binder.transact(TRANSACTION_unlockKeyStore, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().unlockKeyStore(password);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean installCertificate(String certType, byte[] certData, String alias, String storePassword) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(certType);
          // The byte array carries its own length, so the alias and password that follow are read
          // from the right positions.
          data.writeByteArray(certData);
          data.writeString(alias);
          data.writeString(storePassword);

          if (!binder.transact(TRANSACTION_installCertificate, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().installCertificate(certType, certData, alias, storePassword);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean deleteCertificate(String certType, String alias) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(certType);
          data.writeString(alias);

          if (!binder.transact(TRANSACTION_deleteCertificate, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().deleteCertificate(certType, alias);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean resetCertificates() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_resetCertificates, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().resetCertificates();
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isCertificateInstalled(String alias) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(alias);

          if (!binder.transact(TRANSACTION_isCertificateInstalled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isCertificateInstalled(alias);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<String> listCertificates() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_listCertificates, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().listCertificates();
          }

          reply.readException();
          // Returns null when the service wrote a null list, so callers must check for null as
          // well as for an empty list.
          return reply.createStringArrayList();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public CertificateMetaInfo getCertificateMetaInfo(String alias) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(alias);

          if (!binder.transact(TRANSACTION_getCertificateMetaInfo, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getCertificateMetaInfo(alias);
          }

          reply.readException();
          // Reads the presence flag first; 0 means the service returned null, and the CREATOR is
          // used only when a body follows.
          return 0 != reply.readInt() ? CertificateMetaInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean setVpnProfile(VpnProfileInfo profileInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          // The presence flag lets null cross the boundary; flag 0 to writeToParcel marks an
          // argument rather than a return value.
          if (profileInfo != null) {
            data.writeInt(1);
            profileInfo.writeToParcel(data, 0x00000000);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_setVpnProfile, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            // The fallback receives the caller's original object, not a copy rebuilt from the
            // parcel.
            return Stub.getDefaultImpl().setVpnProfile(profileInfo);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean deleteVpnProfile(String profileName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(profileName);

          if (!binder.transact(TRANSACTION_deleteVpnProfile, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().deleteVpnProfile(profileName);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<VpnProfileInfo> listVpnProfiles() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_listVpnProfiles, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().listVpnProfiles();
          }

          reply.readException();
          // Each element is rebuilt through VpnProfileInfo.CREATOR, so callers get new objects,
          // never the service's instances; a null list comes back as null.
          return reply.createTypedArrayList(VpnProfileInfo.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getDeviceExchangeId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getDeviceExchangeId, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getDeviceExchangeId();
          }

          reply.readException();
          // May return null if the service returned null.
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean setPOPIMAPEmailAccount(PopImapEmailAccountInfo popImapEmailAccountInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          // The presence flag lets a null account info be sent; the body is written only after a
          // 1.
          if (popImapEmailAccountInfo != null) {
            data.writeInt(1);
            popImapEmailAccountInfo.writeToParcel(data, 0x00000000);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_setPOPIMAPEmailAccount, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().setPOPIMAPEmailAccount(popImapEmailAccountInfo);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean setEASEmailAccount(EasEmailAccountInfo easEmailAccountInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          // Same presence-flag scheme as setPOPIMAPEmailAccount, so null is a valid argument on
          // the wire.
          if (easEmailAccountInfo != null) {
            data.writeInt(1);
            easEmailAccountInfo.writeToParcel(data, 0x00000000);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_setEASEmailAccount, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().setEASEmailAccount(easEmailAccountInfo);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isAccountAvailable(String emailAddress, String accountType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(emailAddress);
          data.writeString(accountType);

          if (!binder.transact(TRANSACTION_isAccountAvailable, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isAccountAvailable(emailAddress, accountType);
          }

          reply.readException();
          return 0 != reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getEmailAccountsSize() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getEmailAccountsSize, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getEmailAccountsSize();
          }

          reply.readException();
          // The count is returned exactly as the service wrote it.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public long getEmailAccountId(String emailAddress) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(emailAddress);

          if (!binder.transact(TRANSACTION_getEmailAccountId, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getEmailAccountId(emailAddress);
          }

          reply.readException();
          // Read as a long to match writeLong on the service side; reading an int here would
          // misalign the reply.
          return reply.readLong();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void deleteEmailAccount(String emailAddress, String accountType) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(emailAddress);
          data.writeString(accountType);

          if (!binder.transact(TRANSACTION_deleteEmailAccount, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().deleteEmailAccount(emailAddress, accountType);
            return;
          }

          // Only the exception header is read, as this call returns no value.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int checkPermission(String packageName, String permission) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(packageName);
          data.writeString(permission);

          if (!binder.transact(TRANSACTION_checkPermission, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().checkPermission(packageName, permission);
          }

          reply.readException();
          // The raw int from the service is returned for the caller to interpret.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void grantPermission(String packageName, String permission) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(packageName);
          data.writeString(permission);

          if (!binder.transact(TRANSACTION_grantPermission, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().grantPermission(packageName, permission);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void revokePermission(String packageName, String permission) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(packageName);
          data.writeString(permission);

          if (!binder.transact(TRANSACTION_revokePermission, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().revokePermission(packageName, permission);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setPermissionFlags(String packageName, String permission, int flagMask, int flagValues) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(packageName);
          data.writeString(permission);
          // Mask is written before values, the order onTransact reads them in.
          data.writeInt(flagMask);
          data.writeInt(flagValues);

          if (!binder.transact(TRANSACTION_setPermissionFlags, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setPermissionFlags(packageName, permission, flagMask, flagValues);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * Inert implementation: every method does nothing and returns false, 0, 0L or null. It can be
   * installed with Stub.setDefaultImpl so that calls the remote side does not handle get these
   * neutral answers.
   */
  class Default implements IEnterpriseService {
    @Override
    public IBinder asBinder() {
      // Returns no binder, so this implementation cannot be handed to another process.
      return null;
    }

    @Override
    public void registerCallback(IEnterpriseCallback callback) throws RemoteException {
    }

    @Override
    public void unregisterCallback(IEnterpriseCallback callback) throws RemoteException {
    }

    @Override
    public void setAdminEnabled(boolean enabled) throws RemoteException {
    }

    @Override
    public boolean isAdminEnabled() throws RemoteException {
      return false;
    }

    @Override
    public boolean isKeyStoreUsable() throws RemoteException {
      return false;
    }

    @Override
    public boolean unlockKeyStore(String password) throws RemoteException {
      return false;
    }

    @Override
    public boolean installCertificate(String certType, byte[] certData, String alias, String storePassword) throws RemoteException {
      return false;
    }

    @Override
    public boolean deleteCertificate(String certType, String alias) throws RemoteException {
      return false;
    }

    @Override
    public boolean resetCertificates() throws RemoteException {
      return false;
    }

    @Override
    public boolean isCertificateInstalled(String alias) throws RemoteException {
      return false;
    }

    @Override
    public List<String> listCertificates() throws RemoteException {
      // Returns null rather than an empty list, the same value a Proxy yields when the service
      // sends a null list.
      return null;
    }

    @Override
    public CertificateMetaInfo getCertificateMetaInfo(String alias) throws RemoteException {
      // Returns null, which callers see the same way as "no metadata for this alias".
      return null;
    }

    @Override
    public boolean setVpnProfile(VpnProfileInfo profileInfo) throws RemoteException {
      return false;
    }

    @Override
    public boolean deleteVpnProfile(String profileName) throws RemoteException {
      return false;
    }

    @Override
    public List<VpnProfileInfo> listVpnProfiles() throws RemoteException {
      // Returns null rather than an empty list, so callers of listVpnProfiles must handle null.
      return null;
    }

    @Override
    public String getDeviceExchangeId() throws RemoteException {
      // Returns null, the same as a service that has no id to report.
      return null;
    }

    @Override
    public boolean setPOPIMAPEmailAccount(PopImapEmailAccountInfo popImapEmailAccountInfo) throws RemoteException {
      return false;
    }

    @Override
    public boolean setEASEmailAccount(EasEmailAccountInfo easEmailAccountInfo) throws RemoteException {
      return false;
    }

    @Override
    public boolean isAccountAvailable(String emailAddress, String accountType) throws RemoteException {
      return false;
    }

    @Override
    public int getEmailAccountsSize() throws RemoteException {
      // Reports zero accounts without looking at any.
      return 0;
    }

    @Override
    public long getEmailAccountId(String emailAddress) throws RemoteException {
      // Returns 0L without any lookup for the given address.
      return 0L;
    }

    @Override
    public void deleteEmailAccount(String emailAddress, String accountType) throws RemoteException {
    }

    @Override
    public int checkPermission(String packageName, String permission) throws RemoteException {
      // Returns 0 without checking anything; the value says nothing about the package or
      // permission passed in.
      return 0;
    }

    @Override
    public void grantPermission(String packageName, String permission) throws RemoteException {
    }

    @Override
    public void revokePermission(String packageName, String permission) throws RemoteException {
    }

    @Override
    public void setPermissionFlags(String packageName, String permission, int flagMask, int flagValues) throws RemoteException {
    }
  }
}
