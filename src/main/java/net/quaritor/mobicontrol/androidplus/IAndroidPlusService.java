/*
 * Defines the calls a client can make to the device-level service and the two halves that carry
 * them across Binder. A client passes the service's IBinder to Stub.asInterface. In the same
 * process that returns the local object itself; otherwise it returns a Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel and calls transact with a fixed code.
 * On the service side, Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the subclass and writes a no-exception header and then the result. Nullable objects travel
 * behind a 1/0 presence int and booleans as 1/0 ints, and a process-wide fallback set once through
 * setDefaultImpl answers calls that the remote side reports as unhandled.
 */
package net.quaritor.mobicontrol.androidplus;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.net.wifi.WifiConfiguration;
import android.os.Binder;
import android.os.Debug;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import net.quaritor.mobicontrol.androidplus.apn.ApnSettingsInfo;
import net.quaritor.mobicontrol.androidplus.appcontrol.CpuUsageInfo;
import net.quaritor.mobicontrol.androidplus.batterystats.BatteryStatsInfo;
import net.quaritor.mobicontrol.androidplus.wificonfiguration.WifiProxySettingsInfo;

/**
 * Binder contract for the device-level service. Each method is carried as one transaction whose
 * code and argument order must match on both sides of the connection.
 */
public interface IAndroidPlusService extends IInterface {
  /**
   * Sent as transaction 1 with the settings behind a presence int, so passing null delivers null
   * to the implementation. The long result is written and read with no marker, so it cannot be
   * null.
   */
  long addApnRecord(ApnSettingsInfo apnSettingsInfo) throws RemoteException;

  /**
   * The id crosses as one long, and the boolean answer comes back as an int where any nonzero
   * value means true.
   */
  boolean deleteApnRecord(long apnId) throws RemoteException;

  boolean setDefaultApnRecord(long apnId) throws RemoteException;

  boolean isApnAlreadyAdded(long apnId) throws RemoteException;

  /**
   * The reply list is written with writeTypedList and rebuilt with createTypedArrayList. A null
   * list from the implementation therefore reaches the caller as null, not as an empty list.
   */
  List<ApnSettingsInfo> getApnRecords() throws RemoteException;

  /**
   * A null result is signalled by a lone 0 marker in the reply, and the caller then receives null.
   */
  ApnSettingsInfo getApnRecord(long id) throws RemoteException;

  ApnSettingsInfo getDefaultApnRecord() throws RemoteException;

  boolean updateApnRecord(ApnSettingsInfo apnSettingsInfo) throws RemoteException;

  /**
   * The ComponentName is sent behind a presence marker, so null is a value that can legally reach
   * the service.
   */
  boolean grantNotificationListenerPermission(ComponentName componentName) throws RemoteException;

  boolean revokeNotificationListenerPermission(ComponentName componentName) throws RemoteException;

  boolean checkNotificationListenerPermission(ComponentName componentName) throws RemoteException;

  /**
   * There is no return value, but the call still waits for a reply so that a service-side
   * exception can be rethrown to the caller.
   */
  void setWifiProxy(WifiProxySettingsInfo proxySettings) throws RemoteException;

  int addNetwork(WifiConfiguration configuration) throws RemoteException;

  int updateNetwork(WifiConfiguration configuration) throws RemoteException;

  boolean removeNetwork(int networkId) throws RemoteException;

  List<WifiConfiguration> getConfiguredNetworks() throws RemoteException;

  /**
   * Both arguments are nullable and each is preceded by its own marker. The returned configuration
   * comes back behind a third marker in the reply.
   */
  WifiConfiguration setHttpProxy(WifiConfiguration configuration, WifiProxySettingsInfo proxySettings) throws RemoteException;

  boolean isWifiEnabled() throws RemoteException;

  void setWifiEnabled(boolean enabled) throws RemoteException;

  /**
   * Two ints go out in parameter order: the network id, then disableOthers encoded as 1 or 0.
   */
  boolean enableNetwork(int netId, boolean disableOthers) throws RemoteException;

  boolean disableNetwork(int netId) throws RemoteException;

  /**
   * The op name crosses as a string, which may be null, and the mode comes back as a raw int.
   */
  int getAppOpsPermissionModeForAll(String appOp) throws RemoteException;

  void setAppOpsPermissionModeForAll(String appOp, int mode) throws RemoteException;

  int getAppOpsPermissionMode(String appOp, String packageName) throws RemoteException;

  /**
   * Arguments go on the wire in declaration order, with the int mode between the two strings. The
   * Stub must read them in exactly that order.
   */
  void setAppOpsPermissionMode(String appOp, int mode, String packageName) throws RemoteException;

  /**
   * The time crosses as a full 64-bit long and is neither scaled nor checked on either side of the
   * connection.
   */
  void setTime(long milliseconds) throws RemoteException;

  void setTimeZone(String timezoneId) throws RemoteException;

  /**
   * Sent with writeStringList and read with createStringArrayList, so a null list from the service
   * stays null for the caller.
   */
  List<String> getAppOpsPackageList(String appOpsName) throws RemoteException;

  boolean getMobileDataEnabled() throws RemoteException;

  void setMobileDataEnabled(boolean enabled) throws RemoteException;

  boolean getCellularDataEnabled() throws RemoteException;

  void setCellularDataEnabled(boolean enabled) throws RemoteException;

  boolean isBackgroundRestrictionEnabled() throws RemoteException;

  void setBackgroundRestrictionState(boolean enabled) throws RemoteException;

  /**
   * The subscriber id crosses as a plain string, and a null id is delivered as null.
   */
  boolean isDataUsageLimitEnabled(String subscriberId) throws RemoteException;

  /**
   * Each Bluetooth method sends its device behind a presence marker and receives a 1/0 boolean int
   * back.
   */
  boolean removeBluetoothPairing(BluetoothDevice bluetoothDevice) throws RemoteException;

  boolean cancelBluetoothBondProcess(BluetoothDevice bluetoothDevice) throws RemoteException;

  boolean cancelBluetoothPairingUserInput(BluetoothDevice bluetoothDevice) throws RemoteException;

  boolean disconnectBtHeadset(BluetoothDevice bluetoothDevice) throws RemoteException;

  /**
   * The statistics object comes back behind a presence marker and is rebuilt with
   * BatteryStatsInfo.CREATOR, or is null when the marker is 0.
   */
  BatteryStatsInfo getBatteryStats() throws RemoteException;

  boolean wipeApplicationData(String packageName) throws RemoteException;

  void forceStopPackage(String packageName) throws RemoteException;

  boolean isDeviceAdminEnabled(ComponentName componentName) throws RemoteException;

  /**
   * The ComponentName block, with its marker, is written before the enabled flag. The flag's
   * position in the Parcel therefore depends on whether the component was null.
   */
  void setDeviceAdminEnabled(ComponentName componentName, boolean enabled) throws RemoteException;

  boolean isApplicationRunning(String packageName) throws RemoteException;

  /**
   * The process list is rebuilt on the client from a typed list using
   * ActivityManager.RunningAppProcessInfo.CREATOR.
   */
  List<ActivityManager.RunningAppProcessInfo> getRunningApplicationProcesses() throws RemoteException;

  CpuUsageInfo getRunningProcessCpuUsageInfos() throws RemoteException;

  /**
   * A null pids array goes out as length -1 and arrives as null. The reply is a typed array in
   * which each slot has its own presence marker.
   */
  Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws RemoteException;

  /**
   * Name and value cross as two strings in that order, and either one may be null.
   */
  boolean writeSystemSetting(String name, String value) throws RemoteException;

  /**
   * Server-side base: the service extends it and implements the methods above, and onTransact
   * unpacks each incoming Parcel into one call.
   */
  abstract class Stub extends Binder implements IAndroidPlusService {
    /**
     * Interface token. The client writes it with writeInterfaceToken, the server checks it with
     * enforceInterface, and queryLocalInterface looks up the in-process object by it. If only one
     * side changes it, every call fails the check.
     */
    private static final String DESCRIPTOR = "net.quaritor.mobicontrol.androidplus.IAndroidPlusService";
    /**
     * Transaction codes run from 1, the value of IBinder.FIRST_CALL_TRANSACTION, up to 49, one per
     * interface method in declaration order. If client and service disagree on a number, a call
     * lands on the wrong case or on none.
     */
    private static final int TRANSACTION_addApnRecord = 1;
    private static final int TRANSACTION_deleteApnRecord = 2;
    private static final int TRANSACTION_setDefaultApnRecord = 3;
    private static final int TRANSACTION_isApnAlreadyAdded = 4;
    private static final int TRANSACTION_getApnRecords = 5;
    private static final int TRANSACTION_getApnRecord = 6;
    private static final int TRANSACTION_getDefaultApnRecord = 7;
    private static final int TRANSACTION_updateApnRecord = 8;
    private static final int TRANSACTION_grantNotificationListenerPermission = 9;
    private static final int TRANSACTION_revokeNotificationListenerPermission = 10;
    private static final int TRANSACTION_checkNotificationListenerPermission = 11;
    private static final int TRANSACTION_setWifiProxy = 12;
    private static final int TRANSACTION_addNetwork = 13;
    private static final int TRANSACTION_updateNetwork = 14;
    private static final int TRANSACTION_removeNetwork = 15;
    private static final int TRANSACTION_getConfiguredNetworks = 16;
    private static final int TRANSACTION_setHttpProxy = 17;
    private static final int TRANSACTION_isWifiEnabled = 18;
    private static final int TRANSACTION_setWifiEnabled = 19;
    private static final int TRANSACTION_enableNetwork = 20;
    private static final int TRANSACTION_disableNetwork = 21;
    private static final int TRANSACTION_getAppOpsPermissionModeForAll = 22;
    private static final int TRANSACTION_setAppOpsPermissionModeForAll = 23;
    private static final int TRANSACTION_getAppOpsPermissionMode = 24;
    private static final int TRANSACTION_setAppOpsPermissionMode = 25;
    private static final int TRANSACTION_setTime = 26;
    private static final int TRANSACTION_setTimeZone = 27;
    private static final int TRANSACTION_getAppOpsPackageList = 28;
    private static final int TRANSACTION_getMobileDataEnabled = 29;
    private static final int TRANSACTION_setMobileDataEnabled = 30;
    private static final int TRANSACTION_getCellularDataEnabled = 31;
    private static final int TRANSACTION_setCellularDataEnabled = 32;
    private static final int TRANSACTION_isBackgroundRestrictionEnabled = 33;
    private static final int TRANSACTION_setBackgroundRestrictionState = 34;
    private static final int TRANSACTION_isDataUsageLimitEnabled = 35;
    private static final int TRANSACTION_removeBluetoothPairing = 36;
    private static final int TRANSACTION_cancelBluetoothBondProcess = 37;
    private static final int TRANSACTION_cancelBluetoothPairingUserInput = 38;
    private static final int TRANSACTION_disconnectBtHeadset = 39;
    private static final int TRANSACTION_getBatteryStats = 40;
    private static final int TRANSACTION_wipeApplicationData = 41;
    private static final int TRANSACTION_forceStopPackage = 42;
    private static final int TRANSACTION_isDeviceAdminEnabled = 43;
    private static final int TRANSACTION_setDeviceAdminEnabled = 44;
    private static final int TRANSACTION_isApplicationRunning = 45;
    private static final int TRANSACTION_getRunningApplicationProcesses = 46;
    private static final int TRANSACTION_getRunningProcessCpuUsageInfos = 47;
    private static final int TRANSACTION_getProcessMemoryInfo = 48;
    /**
     * The highest code in use. Any code not listed here falls through to Binder.onTransact in the
     * switch.
     */
    private static final int TRANSACTION_writeSystemSetting = 49;

    /**
     * Registers this object under DESCRIPTOR, so queryLocalInterface on its own binder returns it.
     * That lookup is what lets asInterface skip the Proxy for callers in the same process.
     */
    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Turns an IBinder into a callable interface. A null binder gives null rather than a Proxy
     * around nothing.
     */
    public static IAndroidPlusService asInterface(IBinder obj) {
      if ((obj == null)) return null;

      // queryLocalInterface returns the object attached under DESCRIPTOR only when the binder
      // lives in this process. The instanceof check then confirms its type before the cast.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IAndroidPlusService))) {
        return ((IAndroidPlusService) iin);
      }

      // The binder is remote, so every call goes through a Proxy that marshals into Parcels. Each
      // asInterface call builds a new Proxy, and these proxies share only the static fallback.
      return new Stub.Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      // A Stub is itself the Binder, so it hands back this object rather than a separate
      // transport.
      return this;
    }

    /**
     * Handles each incoming call in the service process. data is read strictly in the order the
     * Proxy wrote it, and reply is filled in the order the Proxy reads it. Returning true tells
     * transact that the code was handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        // The framework's descriptor query is answered before any token check, with a reply that
        // holds only the descriptor string.
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;

        case TRANSACTION_addApnRecord: {
          // enforceInterface consumes the token the Proxy wrote first and throws SecurityException
          // if it differs from DESCRIPTOR. After it, the next read is the first real argument.
          data.enforceInterface(DESCRIPTOR);
          // The presence int comes first: 0 means the client passed null and wrote nothing more.
          // Any other value means ApnSettingsInfo fields follow, and CREATOR reads them.
          ApnSettingsInfo apnSettingsInfo = (0 != data.readInt()) ? ApnSettingsInfo.CREATOR.createFromParcel(data) : null;
          // Dispatches to the subclass. If the subclass throws, the remaining steps of this case
          // never run and the exception leaves onTransact.
          long result = addApnRecord(apnSettingsInfo);
          // The header must come before the result, because the Proxy calls readException before
          // it reads any value.
          reply.writeNoException();
          // The long is written with no marker, matching the Proxy's bare readLong.
          reply.writeLong(result);
          return true;
        }

        case TRANSACTION_deleteApnRecord: {
          data.enforceInterface(DESCRIPTOR);
          // The id is read as one long, matching the single writeLong in the Proxy.
          long apnId = data.readLong();
          boolean result = deleteApnRecord(apnId);
          reply.writeNoException();
          // Booleans travel as ints: true becomes 1 and false becomes 0, and the Proxy counts any
          // nonzero value as true.
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_setDefaultApnRecord: {
          data.enforceInterface(DESCRIPTOR);
          long apnId = data.readLong();
          boolean result = setDefaultApnRecord(apnId);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_isApnAlreadyAdded: {
          data.enforceInterface(DESCRIPTOR);
          long apnId = data.readLong();
          boolean result = isApnAlreadyAdded(apnId);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_getApnRecords: {
          data.enforceInterface(DESCRIPTOR);
          // Whatever list the subclass returns is sent as it is. An empty list and a null list are
          // distinct on the wire.
          List<ApnSettingsInfo> result = getApnRecords();
          reply.writeNoException();
          // writeTypedList writes the element count and then each element. A null list is written
          // as -1, which the client turns back into null.
          reply.writeTypedList(result);
          return true;
        }

        case TRANSACTION_getApnRecord: {
          data.enforceInterface(DESCRIPTOR);
          long id = data.readLong();
          ApnSettingsInfo result = getApnRecord(id);
          reply.writeNoException();
          // A nullable result is sent as a 1 marker followed by the object, or as a lone 0. The
          // flag 1 given to writeToParcel is PARCELABLE_WRITE_RETURN_VALUE, which marks the write
          // as a return value.
          if ((result != null)) {
            reply.writeInt(1);
            result.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_getDefaultApnRecord: {
          data.enforceInterface(DESCRIPTOR);
          // Same nullable-result encoding as the single-record lookup above, but there is no
          // argument to read after the token.
          ApnSettingsInfo result = getDefaultApnRecord();
          reply.writeNoException();
          if ((result != null)) {
            reply.writeInt(1);
            result.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_updateApnRecord: {
          data.enforceInterface(DESCRIPTOR);
          // Same marker-then-fields read as for adding a record. A null settings object from the
          // client reaches updateApnRecord as null.
          ApnSettingsInfo apnSettingsInfo = (0 != data.readInt()) ? ApnSettingsInfo.CREATOR.createFromParcel(data) : null;
          boolean result = updateApnRecord(apnSettingsInfo);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_grantNotificationListenerPermission: {
          data.enforceInterface(DESCRIPTOR);
          // The ComponentName arrives behind the same presence int, so a 0 marker delivers null to
          // the permission method.
          ComponentName componentName = (0 != data.readInt()) ? ComponentName.CREATOR.createFromParcel(data) : null;
          boolean result = grantNotificationListenerPermission(componentName);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_revokeNotificationListenerPermission: {
          data.enforceInterface(DESCRIPTOR);
          ComponentName componentName = (0 != data.readInt()) ? ComponentName.CREATOR.createFromParcel(data) : null;
          boolean result = revokeNotificationListenerPermission(componentName);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_checkNotificationListenerPermission: {
          data.enforceInterface(DESCRIPTOR);
          // Same decoding as grant and revoke. Only the transaction code tells these three calls
          // apart on the wire.
          ComponentName componentName = (0 != data.readInt()) ? ComponentName.CREATOR.createFromParcel(data) : null;
          boolean result = checkNotificationListenerPermission(componentName);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_setWifiProxy: {
          data.enforceInterface(DESCRIPTOR);
          // The proxy settings are read from the marker. The reply for this void call carries only
          // the no-exception header.
          WifiProxySettingsInfo proxySettings = (0 != data.readInt()) ? WifiProxySettingsInfo.CREATOR.createFromParcel(data) : null;
          setWifiProxy(proxySettings);
          // Even with no result, this header is what lets the Proxy's readException return
          // normally.
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_addNetwork: {
          data.enforceInterface(DESCRIPTOR);
          // A WifiConfiguration is rebuilt through its platform CREATOR when the marker is
          // nonzero.
          WifiConfiguration configuration = (0 != data.readInt()) ? WifiConfiguration.CREATOR.createFromParcel(data) : null;
          int result = addNetwork(configuration);
          reply.writeNoException();
          // The int result is written with no marker, so it cannot signal null and the Proxy reads
          // it back directly.
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_updateNetwork: {
          data.enforceInterface(DESCRIPTOR);
          WifiConfiguration configuration = (0 != data.readInt()) ? WifiConfiguration.CREATOR.createFromParcel(data) : null;
          int result = updateNetwork(configuration);
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_removeNetwork: {
          data.enforceInterface(DESCRIPTOR);
          // networkId is a plain int with no presence marker, unlike the object arguments.
          int networkId = data.readInt();
          boolean result = removeNetwork(networkId);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_getConfiguredNetworks: {
          data.enforceInterface(DESCRIPTOR);
          // The configured networks are sent as a typed list, and a null list is written as -1.
          List<WifiConfiguration> result = getConfiguredNetworks();
          reply.writeNoException();
          reply.writeTypedList(result);
          return true;
        }

        case TRANSACTION_setHttpProxy: {
          data.enforceInterface(DESCRIPTOR);
          // Two nullable arguments are read in the order written, configuration then
          // proxySettings, and each has its own marker.
          WifiConfiguration configuration = (0 != data.readInt()) ? WifiConfiguration.CREATOR.createFromParcel(data) : null;
          // Example: a client that passes null and a settings object sends 0, then 1 and the
          // settings fields. Here configuration becomes null and proxySettings is rebuilt.
          WifiProxySettingsInfo proxySettings = (0 != data.readInt()) ? WifiProxySettingsInfo.CREATOR.createFromParcel(data) : null;
          WifiConfiguration result = setHttpProxy(configuration, proxySettings);
          reply.writeNoException();
          // The returned configuration uses the return-value flag, and a null result is sent as a
          // single 0.
          if ((result != null)) {
            reply.writeInt(1);
            result.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_isWifiEnabled: {
          data.enforceInterface(DESCRIPTOR);
          boolean result = isWifiEnabled();
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_setWifiEnabled: {
          data.enforceInterface(DESCRIPTOR);
          // Any nonzero int reads as true, so the 1 the Proxy writes for true maps back to true
          // and 0 maps to false.
          boolean enabled = (0 != data.readInt());
          setWifiEnabled(enabled);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_enableNetwork: {
          data.enforceInterface(DESCRIPTOR);
          // Example: enableNetwork(5, true) arrives as the ints 5 then 1, giving netId 5 and
          // disableOthers true. Swapping the two reads would give netId 1.
          int netId = data.readInt();
          boolean disableOthers = (0 != data.readInt());
          boolean result = enableNetwork(netId, disableOthers);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_disableNetwork: {
          data.enforceInterface(DESCRIPTOR);
          int netId = data.readInt();
          // Only the network id is read. The boolean result is sent back as 1 or 0.
          boolean result = disableNetwork(netId);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_getAppOpsPermissionModeForAll: {
          data.enforceInterface(DESCRIPTOR);
          // readString returns null when the client wrote a null string, so appOp may be null
          // here.
          String appOp = data.readString();
          int result = getAppOpsPermissionModeForAll(appOp);
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_setAppOpsPermissionModeForAll: {
          data.enforceInterface(DESCRIPTOR);
          String appOp = data.readString();
          // The mode is read after the op name, because that is the order
          // setAppOpsPermissionModeForAll writes them.
          int mode = data.readInt();
          setAppOpsPermissionModeForAll(appOp, mode);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_getAppOpsPermissionMode: {
          data.enforceInterface(DESCRIPTOR);
          // The op name comes first and the package name second, mirroring the Proxy's two
          // writeString calls.
          String appOp = data.readString();
          String packageName = data.readString();
          int result = getAppOpsPermissionMode(appOp, packageName);
          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_setAppOpsPermissionMode: {
          data.enforceInterface(DESCRIPTOR);
          // The reads follow the write order exactly: string, int, string. Reading packageName
          // before mode would misread the Parcel.
          String appOp = data.readString();
          int mode = data.readInt();
          String packageName = data.readString();
          setAppOpsPermissionMode(appOp, mode, packageName);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_setTime: {
          data.enforceInterface(DESCRIPTOR);
          // The long is read unchanged and passed to setTime with no range check at this layer.
          long milliseconds = data.readLong();
          setTime(milliseconds);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_setTimeZone: {
          data.enforceInterface(DESCRIPTOR);
          // The zone id is a string that may be null when the client passed null.
          String timezoneId = data.readString();
          setTimeZone(timezoneId);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_getAppOpsPackageList: {
          data.enforceInterface(DESCRIPTOR);
          String appOpsName = data.readString();
          List<String> result = getAppOpsPackageList(appOpsName);
          reply.writeNoException();
          // writeStringList writes -1 for a null list, which createStringArrayList on the client
          // turns back into null.
          reply.writeStringList(result);
          return true;
        }

        case TRANSACTION_getMobileDataEnabled: {
          data.enforceInterface(DESCRIPTOR);
          boolean result = getMobileDataEnabled();
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_setMobileDataEnabled: {
          data.enforceInterface(DESCRIPTOR);
          // The int is decoded to a boolean the same way as for the Wi-Fi switch.
          boolean enabled = (0 != data.readInt());
          setMobileDataEnabled(enabled);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_getCellularDataEnabled: {
          data.enforceInterface(DESCRIPTOR);
          boolean result = getCellularDataEnabled();
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_setCellularDataEnabled: {
          data.enforceInterface(DESCRIPTOR);
          // The cellular setter uses the same 1/0 decoding as the mobile-data setter, under its
          // own transaction code.
          boolean enabled = (0 != data.readInt());
          setCellularDataEnabled(enabled);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_isBackgroundRestrictionEnabled: {
          data.enforceInterface(DESCRIPTOR);
          boolean result = isBackgroundRestrictionEnabled();
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_setBackgroundRestrictionState: {
          data.enforceInterface(DESCRIPTOR);
          // The restriction state arrives as a 1/0 int and is passed on as a boolean.
          boolean enabled = (0 != data.readInt());
          setBackgroundRestrictionState(enabled);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_isDataUsageLimitEnabled: {
          data.enforceInterface(DESCRIPTOR);
          // The subscriber id is read as a nullable string. The answer goes back as a 1/0 int.
          String subscriberId = data.readString();
          boolean result = isDataUsageLimitEnabled(subscriberId);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_removeBluetoothPairing: {
          data.enforceInterface(DESCRIPTOR);
          // A BluetoothDevice is rebuilt with its platform CREATOR only when the marker is
          // nonzero.
          BluetoothDevice bluetoothDevice = (0 != data.readInt()) ? BluetoothDevice.CREATOR.createFromParcel(data) : null;
          boolean result = removeBluetoothPairing(bluetoothDevice);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_cancelBluetoothBondProcess: {
          data.enforceInterface(DESCRIPTOR);
          BluetoothDevice bluetoothDevice = (0 != data.readInt()) ? BluetoothDevice.CREATOR.createFromParcel(data) : null;
          boolean result = cancelBluetoothBondProcess(bluetoothDevice);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_cancelBluetoothPairingUserInput: {
          data.enforceInterface(DESCRIPTOR);
          BluetoothDevice bluetoothDevice = (0 != data.readInt()) ? BluetoothDevice.CREATOR.createFromParcel(data) : null;
          // Same device decoding as the other Bluetooth cases. Only the code selects which method
          // runs.
          boolean result = cancelBluetoothPairingUserInput(bluetoothDevice);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_disconnectBtHeadset: {
          data.enforceInterface(DESCRIPTOR);
          BluetoothDevice bluetoothDevice = (0 != data.readInt()) ? BluetoothDevice.CREATOR.createFromParcel(data) : null;
          // The headset call reads the same marker-and-device layout and answers with a 1/0 int.
          boolean result = disconnectBtHeadset(bluetoothDevice);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_getBatteryStats: {
          data.enforceInterface(DESCRIPTOR);
          // The battery statistics follow the nullable-result pattern: a marker, then the object
          // written as a return value.
          BatteryStatsInfo result = getBatteryStats();
          reply.writeNoException();
          if ((result != null)) {
            reply.writeInt(1);
            result.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_wipeApplicationData: {
          data.enforceInterface(DESCRIPTOR);
          // The package name arrives as a plain string, and the wipe outcome is returned as 1 or
          // 0.
          String packageName = data.readString();
          boolean result = wipeApplicationData(packageName);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_forceStopPackage: {
          data.enforceInterface(DESCRIPTOR);
          String packageName = data.readString();
          // This void call writes only the header, so the client learns nothing beyond whether an
          // exception occurred.
          forceStopPackage(packageName);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_isDeviceAdminEnabled: {
          data.enforceInterface(DESCRIPTOR);
          // A device-admin query reads a ComponentName behind a marker, like the
          // notification-listener cases.
          ComponentName componentName = (0 != data.readInt()) ? ComponentName.CREATOR.createFromParcel(data) : null;
          boolean result = isDeviceAdminEnabled(componentName);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_setDeviceAdminEnabled: {
          data.enforceInterface(DESCRIPTOR);
          // The ComponentName block, marker included, comes before the flag. When the component is
          // null, only the 0 marker precedes the flag, so the flag is the second int after the
          // token.
          ComponentName componentName = (0 != data.readInt()) ? ComponentName.CREATOR.createFromParcel(data) : null;
          boolean enabled = (0 != data.readInt());
          setDeviceAdminEnabled(componentName, enabled);
          reply.writeNoException();
          return true;
        }

        case TRANSACTION_isApplicationRunning: {
          data.enforceInterface(DESCRIPTOR);
          String packageName = data.readString();
          // The running check takes only a package name and sends back a 1/0 int.
          boolean result = isApplicationRunning(packageName);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }

        case TRANSACTION_getRunningApplicationProcesses: {
          data.enforceInterface(DESCRIPTOR);
          List<ActivityManager.RunningAppProcessInfo> result = getRunningApplicationProcesses();
          reply.writeNoException();
          // The process list is written as a typed list, count first, with -1 standing for a null
          // list.
          reply.writeTypedList(result);
          return true;
        }

        case TRANSACTION_getRunningProcessCpuUsageInfos: {
          data.enforceInterface(DESCRIPTOR);
          // The CPU usage object is a single nullable value, not a list, and it uses the
          // marker-then-object layout.
          CpuUsageInfo result = getRunningProcessCpuUsageInfos();
          reply.writeNoException();
          if ((result != null)) {
            reply.writeInt(1);
            result.writeToParcel(reply, 1);
          } else {
            reply.writeInt(0);
          }
          return true;
        }

        case TRANSACTION_getProcessMemoryInfo: {
          data.enforceInterface(DESCRIPTOR);
          // createIntArray reads the length written by writeIntArray and then that many ints. A
          // length of -1 gives a null pids array.
          int[] pids = data.createIntArray();
          Debug.MemoryInfo[] result = getProcessMemoryInfo(pids);
          reply.writeNoException();
          // writeTypedArray writes the length and then, for each element, a presence int and the
          // element, with flag 1 marking return values. A null array is written as -1.
          reply.writeTypedArray(result, 1);
          return true;
        }

        case TRANSACTION_writeSystemSetting: {
          data.enforceInterface(DESCRIPTOR);
          // The setting name is read first and its value second. Both may arrive as null.
          String name = data.readString();
          String value = data.readString();
          boolean result = writeSystemSetting(name, value);
          reply.writeNoException();
          reply.writeInt(((result) ? 1 : 0));
          return true;
        }
      }

      // Codes not listed above go to Binder.onTransact, which returns false for codes it does not
      // know. That false becomes the transact result the Proxy checks before trying the fallback.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Installs a process-wide fallback that every Proxy uses when transact returns false. Only the
     * first non-null implementation is kept; later calls and null arguments return false and leave
     * the current one in place.
     */
    public static boolean setDefaultImpl(IAndroidPlusService impl) {
      if (Proxy.defaultImpl == null && impl != null) {
        Proxy.defaultImpl = impl;
        return true;
      }
      return false;
    }

    /**
     * Returns the installed fallback, or null when none was set. Each Proxy method checks this
     * after a false transact.
     */
    public static IAndroidPlusService getDefaultImpl() {
      return Proxy.defaultImpl;
    }

    /**
     * Client-side marshaller. Each method writes the token and its arguments, calls transact and
     * reads the reply.
     */
    private static class Proxy implements IAndroidPlusService {
      /**
       * Static, so one fallback serves every Proxy in the process. It is read on each call after a
       * false transact, not captured when the Proxy is built.
       */
      public static IAndroidPlusService defaultImpl;
      /**
       * The remote binder every call is sent to. asBinder returns it so that callers get the
       * remote object rather than the Proxy.
       */
      private IBinder binder;

      Proxy(IBinder binder) {
        this.binder = binder;
      }

      @Override
      public IBinder asBinder() {
        return binder;
      }

      /**
       * Builds the request in data, waits for the service's answer in reply, and decodes the long.
       * Both Parcels come from the pool through obtain and go back in the finally block, whether
       * the call succeeds, falls back or throws.
       */
      @Override
      public long addApnRecord(ApnSettingsInfo apnSettingsInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          // The token goes first, because the Stub's enforceInterface reads it before any
          // argument.
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // A presence marker lets null cross: 1 followed by the fields, or 0 alone. The flag here
          // is 0 because this is an argument, not a return value.
          if ((apnSettingsInfo != null)) {
            data.writeInt(1);
            apnSettingsInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          // Flag 0 makes the call synchronous, so transact blocks until onTransact has filled
          // reply. A false result means the remote side did not handle the code, and only then is
          // an installed fallback asked instead.
          if (!binder.transact(TRANSACTION_addApnRecord, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().addApnRecord(apnSettingsInfo);
          }

          // readException rethrows an exception the service reported. Otherwise it consumes the
          // no-exception header so that readLong sees the result.
          reply.readException();
          return reply.readLong();
        } finally {
          // Both Parcels are recycled here even when the fallback path returns early, because that
          // return also runs through finally.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean deleteApnRecord(long apnId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeLong(apnId);

          if (!binder.transact(TRANSACTION_deleteApnRecord, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().deleteApnRecord(apnId);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean setDefaultApnRecord(long apnId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeLong(apnId);

          if (!binder.transact(TRANSACTION_setDefaultApnRecord, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().setDefaultApnRecord(apnId);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isApnAlreadyAdded(long apnId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeLong(apnId);

          if (!binder.transact(TRANSACTION_isApnAlreadyAdded, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isApnAlreadyAdded(apnId);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Sends only the token. The whole result is decoded from reply.
       */
      @Override
      public List<ApnSettingsInfo> getApnRecords() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getApnRecords, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getApnRecords();
          }

          reply.readException();
          // createTypedArrayList reads the count the Stub wrote and rebuilds each element with the
          // CREATOR. A count of -1 gives null, so the result can be null as well as empty.
          return reply.createTypedArrayList(ApnSettingsInfo.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public ApnSettingsInfo getApnRecord(long id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeLong(id);

          if (!binder.transact(TRANSACTION_getApnRecord, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getApnRecord(id);
          }

          reply.readException();
          // Reads the presence int the Stub wrote. A 0 gives null; any other value rebuilds the
          // record from the rest of reply.
          return (0 != reply.readInt()) ? ApnSettingsInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public ApnSettingsInfo getDefaultApnRecord() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getDefaultApnRecord, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getDefaultApnRecord();
          }

          reply.readException();
          return (0 != reply.readInt()) ? ApnSettingsInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean updateApnRecord(ApnSettingsInfo apnSettingsInfo) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The update sends the whole settings object behind a marker, in the same way as adding
          // a record.
          if ((apnSettingsInfo != null)) {
            data.writeInt(1);
            apnSettingsInfo.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_updateApnRecord, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().updateApnRecord(apnSettingsInfo);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean grantNotificationListenerPermission(ComponentName componentName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The ComponentName is written with flag 0 behind a 1 marker, or only a 0 when it is
          // null.
          if ((componentName != null)) {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_grantNotificationListenerPermission, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().grantNotificationListenerPermission(componentName);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean revokeNotificationListenerPermission(ComponentName componentName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((componentName != null)) {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_revokeNotificationListenerPermission, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().revokeNotificationListenerPermission(componentName);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean checkNotificationListenerPermission(ComponentName componentName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((componentName != null)) {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_checkNotificationListenerPermission, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().checkNotificationListenerPermission(componentName);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setWifiProxy(WifiProxySettingsInfo proxySettings) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((proxySettings != null)) {
            data.writeInt(1);
            proxySettings.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          // In this void call, a fallback that handles the call ends it without touching reply.
          if (!binder.transact(TRANSACTION_setWifiProxy, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setWifiProxy(proxySettings);
            return;
          }

          // The void call still blocks and reads the reply, so a service-side exception surfaces
          // here through readException.
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int addNetwork(WifiConfiguration configuration) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((configuration != null)) {
            data.writeInt(1);
            configuration.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_addNetwork, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().addNetwork(configuration);
          }

          reply.readException();
          // The network id comes back as a raw int with no marker.
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int updateNetwork(WifiConfiguration configuration) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((configuration != null)) {
            data.writeInt(1);
            configuration.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_updateNetwork, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().updateNetwork(configuration);
          }

          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean removeNetwork(int networkId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // networkId is written as a bare int, matching the Stub's single readInt.
          data.writeInt(networkId);

          if (!binder.transact(TRANSACTION_removeNetwork, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().removeNetwork(networkId);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<WifiConfiguration> getConfiguredNetworks() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getConfiguredNetworks, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getConfiguredNetworks();
          }

          reply.readException();
          // Rebuilds each configured network with the WifiConfiguration CREATOR. The result is
          // null when the Stub wrote -1.
          return reply.createTypedArrayList(WifiConfiguration.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public WifiConfiguration setHttpProxy(WifiConfiguration configuration, WifiProxySettingsInfo proxySettings) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // Each argument gets its own marker in parameter order, and the Stub reads configuration
          // and then proxySettings from the same positions.
          if ((configuration != null)) {
            data.writeInt(1);
            configuration.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          if ((proxySettings != null)) {
            data.writeInt(1);
            proxySettings.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_setHttpProxy, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().setHttpProxy(configuration, proxySettings);
          }

          reply.readException();
          // A nonzero marker means a configuration follows, written with the return-value flag on
          // the service side.
          return (0 != reply.readInt()) ? WifiConfiguration.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isWifiEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_isWifiEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isWifiEnabled();
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setWifiEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // true is sent as 1 and false as 0, and the Stub treats any nonzero int as true.
          data.writeInt(((enabled) ? 1 : 0));

          if (!binder.transact(TRANSACTION_setWifiEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setWifiEnabled(enabled);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean enableNetwork(int netId, boolean disableOthers) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // netId goes first and the flag second as 1 or 0. The Stub's two readInt calls take them
          // in this order.
          data.writeInt(netId);
          data.writeInt(((disableOthers) ? 1 : 0));

          if (!binder.transact(TRANSACTION_enableNetwork, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().enableNetwork(netId, disableOthers);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean disableNetwork(int netId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeInt(netId);

          if (!binder.transact(TRANSACTION_disableNetwork, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().disableNetwork(netId);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getAppOpsPermissionModeForAll(String appOp) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // writeString accepts null, so a null op name is sent and arrives as null.
          data.writeString(appOp);

          if (!binder.transact(TRANSACTION_getAppOpsPermissionModeForAll, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getAppOpsPermissionModeForAll(appOp);
          }

          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setAppOpsPermissionModeForAll(String appOp, int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(appOp);
          data.writeInt(mode);

          if (!binder.transact(TRANSACTION_setAppOpsPermissionModeForAll, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setAppOpsPermissionModeForAll(appOp, mode);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getAppOpsPermissionMode(String appOp, String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(appOp);
          data.writeString(packageName);

          if (!binder.transact(TRANSACTION_getAppOpsPermissionMode, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getAppOpsPermissionMode(appOp, packageName);
          }

          reply.readException();
          return reply.readInt();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setAppOpsPermissionMode(String appOp, int mode, String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The order is string, int, string: the mode sits between the two strings on the wire,
          // not after them.
          data.writeString(appOp);
          data.writeInt(mode);
          data.writeString(packageName);

          if (!binder.transact(TRANSACTION_setAppOpsPermissionMode, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setAppOpsPermissionMode(appOp, mode, packageName);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setTime(long milliseconds) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The milliseconds go as a full 64-bit long, and nothing is scaled or truncated here.
          data.writeLong(milliseconds);

          if (!binder.transact(TRANSACTION_setTime, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setTime(milliseconds);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setTimeZone(String timezoneId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The zone id is sent exactly as given, and no validation happens before transact.
          data.writeString(timezoneId);

          if (!binder.transact(TRANSACTION_setTimeZone, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setTimeZone(timezoneId);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<String> getAppOpsPackageList(String appOpsName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(appOpsName);

          if (!binder.transact(TRANSACTION_getAppOpsPackageList, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getAppOpsPackageList(appOpsName);
          }

          reply.readException();
          // createStringArrayList reads a count and then the strings. A count of -1 gives null
          // instead of an empty list.
          return reply.createStringArrayList();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getMobileDataEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getMobileDataEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getMobileDataEnabled();
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setMobileDataEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The flag crosses as 1 or 0, matching the Stub's nonzero check.
          data.writeInt(((enabled) ? 1 : 0));

          if (!binder.transact(TRANSACTION_setMobileDataEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setMobileDataEnabled(enabled);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean getCellularDataEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getCellularDataEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getCellularDataEnabled();
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setCellularDataEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // Same 1/0 encoding as the mobile-data setter, under a separate transaction code.
          data.writeInt(((enabled) ? 1 : 0));

          if (!binder.transact(TRANSACTION_setCellularDataEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setCellularDataEnabled(enabled);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isBackgroundRestrictionEnabled() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_isBackgroundRestrictionEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isBackgroundRestrictionEnabled();
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setBackgroundRestrictionState(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The restriction state is written as 1 or 0 before the call blocks for the reply.
          data.writeInt(((enabled) ? 1 : 0));

          if (!binder.transact(TRANSACTION_setBackgroundRestrictionState, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setBackgroundRestrictionState(enabled);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isDataUsageLimitEnabled(String subscriberId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The subscriber id may be null. writeString records that, and the Stub's readString
          // restores it.
          data.writeString(subscriberId);

          if (!binder.transact(TRANSACTION_isDataUsageLimitEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isDataUsageLimitEnabled(subscriberId);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean removeBluetoothPairing(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((bluetoothDevice != null)) {
            data.writeInt(1);
            // The device is written with flag 0 behind a 1 marker. A null device is sent as a lone
            // 0.
            bluetoothDevice.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_removeBluetoothPairing, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().removeBluetoothPairing(bluetoothDevice);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean cancelBluetoothBondProcess(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((bluetoothDevice != null)) {
            data.writeInt(1);
            bluetoothDevice.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_cancelBluetoothBondProcess, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().cancelBluetoothBondProcess(bluetoothDevice);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean cancelBluetoothPairingUserInput(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((bluetoothDevice != null)) {
            data.writeInt(1);
            bluetoothDevice.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_cancelBluetoothPairingUserInput, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().cancelBluetoothPairingUserInput(bluetoothDevice);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean disconnectBtHeadset(BluetoothDevice bluetoothDevice) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((bluetoothDevice != null)) {
            data.writeInt(1);
            bluetoothDevice.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_disconnectBtHeadset, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            // The fallback receives the same device object the caller passed, not a copy rebuilt
            // from the Parcel.
            return Stub.getDefaultImpl().disconnectBtHeadset(bluetoothDevice);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public BatteryStatsInfo getBatteryStats() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getBatteryStats, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getBatteryStats();
          }

          reply.readException();
          // Returns null when the marker is 0. Otherwise the statistics are rebuilt with
          // BatteryStatsInfo.CREATOR.
          return (0 != reply.readInt()) ? BatteryStatsInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean wipeApplicationData(String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(packageName);

          if (!binder.transact(TRANSACTION_wipeApplicationData, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().wipeApplicationData(packageName);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void forceStopPackage(String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The package name is the only argument. The reply holds just the exception header.
          data.writeString(packageName);

          if (!binder.transact(TRANSACTION_forceStopPackage, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().forceStopPackage(packageName);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isDeviceAdminEnabled(ComponentName componentName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          if ((componentName != null)) {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }

          if (!binder.transact(TRANSACTION_isDeviceAdminEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isDeviceAdminEnabled(componentName);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setDeviceAdminEnabled(ComponentName componentName, boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The enabled flag follows the ComponentName block, so its position depends on whether
          // the component was null. With null, the data after the token is 0 and then the flag.
          if ((componentName != null)) {
            data.writeInt(1);
            componentName.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          data.writeInt(((enabled) ? 1 : 0));

          if (!binder.transact(TRANSACTION_setDeviceAdminEnabled, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().setDeviceAdminEnabled(componentName, enabled);
            return;
          }

          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isApplicationRunning(String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          data.writeString(packageName);

          if (!binder.transact(TRANSACTION_isApplicationRunning, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isApplicationRunning(packageName);
          }

          reply.readException();
          // A nonzero reply int means the service reported the package as running.
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<ActivityManager.RunningAppProcessInfo> getRunningApplicationProcesses() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getRunningApplicationProcesses, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getRunningApplicationProcesses();
          }

          reply.readException();
          // Each process entry is rebuilt with the platform CREATOR for
          // ActivityManager.RunningAppProcessInfo.
          return reply.createTypedArrayList(ActivityManager.RunningAppProcessInfo.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public CpuUsageInfo getRunningProcessCpuUsageInfos() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);

          if (!binder.transact(TRANSACTION_getRunningProcessCpuUsageInfos, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getRunningProcessCpuUsageInfos();
          }

          reply.readException();
          // The CPU usage object is decoded behind a marker, so a 0 yields null.
          return (0 != reply.readInt()) ? CpuUsageInfo.CREATOR.createFromParcel(reply) : null;
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // writeIntArray writes the length and then the values, or -1 for a null array. Example:
          // pids {12, 34} goes out as 2, 12, 34.
          data.writeIntArray(pids);

          if (!binder.transact(TRANSACTION_getProcessMemoryInfo, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().getProcessMemoryInfo(pids);
          }

          reply.readException();
          // createTypedArray reads the length and then a presence int for each slot. A 0 marker
          // leaves that slot null, so the array can hold null entries.
          return reply.createTypedArray(Debug.MemoryInfo.CREATOR);
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean writeSystemSetting(String name, String value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
          data.writeInterfaceToken(Stub.DESCRIPTOR);
          // The name and the value are written in that order, and the Stub reads them back the
          // same way.
          data.writeString(name);
          data.writeString(value);

          if (!binder.transact(TRANSACTION_writeSystemSetting, data, reply, 0x00000000) && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().writeSystemSetting(name, value);
          }

          reply.readException();
          return (0 != reply.readInt());
        } finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }

  /**
   * Implementation that does nothing and returns defaults. It can serve as the fallback passed to
   * setDefaultImpl.
   */
  class Default implements IAndroidPlusService {
    @Override
    public IBinder asBinder() {
      // No binder stands behind this object, so asBinder gives null, unlike the Stub and the
      // Proxy.
      return null;
    }

    @Override
    public long addApnRecord(ApnSettingsInfo apnSettingsInfo) throws RemoteException {
      // When this class is the installed fallback and the remote side rejects the code, the caller
      // receives 0 as the record id.
      return 0L;
    }

    @Override
    public boolean deleteApnRecord(long apnId) throws RemoteException {
      return false;
    }

    @Override
    public boolean setDefaultApnRecord(long apnId) throws RemoteException {
      return false;
    }

    @Override
    public boolean isApnAlreadyAdded(long apnId) throws RemoteException {
      return false;
    }

    @Override
    public List<ApnSettingsInfo> getApnRecords() throws RemoteException {
      // Null rather than an empty list, which is the same value the Proxy yields when the service
      // sends a null list.
      return null;
    }

    @Override
    public ApnSettingsInfo getApnRecord(long id) throws RemoteException {
      return null;
    }

    @Override
    public ApnSettingsInfo getDefaultApnRecord() throws RemoteException {
      return null;
    }

    @Override
    public boolean updateApnRecord(ApnSettingsInfo apnSettingsInfo) throws RemoteException {
      return false;
    }

    @Override
    public boolean grantNotificationListenerPermission(ComponentName componentName) throws RemoteException {
      return false;
    }

    @Override
    public boolean revokeNotificationListenerPermission(ComponentName componentName) throws RemoteException {
      return false;
    }

    @Override
    public boolean checkNotificationListenerPermission(ComponentName componentName) throws RemoteException {
      return false;
    }

    @Override
    public void setWifiProxy(WifiProxySettingsInfo proxySettings) throws RemoteException {
    }

    @Override
    public int addNetwork(WifiConfiguration configuration) throws RemoteException {
      // The id is 0 whenever the fallback answers an add, whatever configuration was passed.
      return 0;
    }

    @Override
    public int updateNetwork(WifiConfiguration configuration) throws RemoteException {
      return 0;
    }

    @Override
    public boolean removeNetwork(int networkId) throws RemoteException {
      return false;
    }

    @Override
    public List<WifiConfiguration> getConfiguredNetworks() throws RemoteException {
      return null;
    }

    @Override
    public WifiConfiguration setHttpProxy(WifiConfiguration configuration, WifiProxySettingsInfo proxySettings) throws RemoteException {
      return null;
    }

    @Override
    public boolean isWifiEnabled() throws RemoteException {
      return false;
    }

    @Override
    public void setWifiEnabled(boolean enabled) throws RemoteException {
    }

    @Override
    public boolean enableNetwork(int netId, boolean disableOthers) throws RemoteException {
      return false;
    }

    @Override
    public boolean disableNetwork(int netId) throws RemoteException {
      return false;
    }

    @Override
    public int getAppOpsPermissionModeForAll(String appOp) throws RemoteException {
      // The mode is 0 for every op name, including null.
      return 0;
    }

    @Override
    public void setAppOpsPermissionModeForAll(String appOp, int mode) throws RemoteException {
    }

    @Override
    public int getAppOpsPermissionMode(String appOp, String packageName) throws RemoteException {
      return 0;
    }

    @Override
    public void setAppOpsPermissionMode(String appOp, int mode, String packageName) throws RemoteException {
    }

    @Override
    public void setTime(long milliseconds) throws RemoteException {
    }

    @Override
    public void setTimeZone(String timezoneId) throws RemoteException {
    }

    @Override
    public List<String> getAppOpsPackageList(String appOpsName) throws RemoteException {
      // The package list is null, matching the decoding of a -1 count on the real path.
      return null;
    }

    @Override
    public boolean getMobileDataEnabled() throws RemoteException {
      return false;
    }

    @Override
    public void setMobileDataEnabled(boolean enabled) throws RemoteException {
    }

    @Override
    public boolean getCellularDataEnabled() throws RemoteException {
      return false;
    }

    @Override
    public void setCellularDataEnabled(boolean enabled) throws RemoteException {
    }

    @Override
    public boolean isBackgroundRestrictionEnabled() throws RemoteException {
      return false;
    }

    @Override
    public void setBackgroundRestrictionState(boolean enabled) throws RemoteException {
    }

    @Override
    public boolean isDataUsageLimitEnabled(String subscriberId) throws RemoteException {
      return false;
    }

    @Override
    public boolean removeBluetoothPairing(BluetoothDevice bluetoothDevice) throws RemoteException {
      return false;
    }

    @Override
    public boolean cancelBluetoothBondProcess(BluetoothDevice bluetoothDevice) throws RemoteException {
      return false;
    }

    @Override
    public boolean cancelBluetoothPairingUserInput(BluetoothDevice bluetoothDevice) throws RemoteException {
      return false;
    }

    @Override
    public boolean disconnectBtHeadset(BluetoothDevice bluetoothDevice) throws RemoteException {
      return false;
    }

    @Override
    public BatteryStatsInfo getBatteryStats() throws RemoteException {
      // There are no statistics, so a caller gets null just as it would from a 0 marker in a real
      // reply.
      return null;
    }

    @Override
    public boolean wipeApplicationData(String packageName) throws RemoteException {
      return false;
    }

    @Override
    public void forceStopPackage(String packageName) throws RemoteException {
    }

    @Override
    public boolean isDeviceAdminEnabled(ComponentName componentName) throws RemoteException {
      return false;
    }

    @Override
    public void setDeviceAdminEnabled(ComponentName componentName, boolean enabled) throws RemoteException {
    }

    @Override
    public boolean isApplicationRunning(String packageName) throws RemoteException {
      return false;
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningApplicationProcesses() throws RemoteException {
      // The process list is null rather than empty.
      return null;
    }

    @Override
    public CpuUsageInfo getRunningProcessCpuUsageInfos() throws RemoteException {
      return null;
    }

    @Override
    public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) throws RemoteException {
      // Returns null whatever pids array is given, so callers get no per-process entries.
      return null;
    }

    @Override
    public boolean writeSystemSetting(String name, String value) throws RemoteException {
      // The setting write reports false and changes nothing.
      return false;
    }
  }
}
