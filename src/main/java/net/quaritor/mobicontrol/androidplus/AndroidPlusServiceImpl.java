/*
 * Serves a binder interface whose remote calls reach device-management helpers for APNs, Wi-Fi,
 * notification-listener access, app ops, time, mobile data, network policy, Bluetooth, battery
 * statistics, running applications and device admins. The constructor builds one helper of each
 * kind from its provider and keeps it for the life of the object, along with the context and a
 * logger. Nearly every public method first runs the caller permission check, then passes its
 * arguments straight to the matching helper and returns that helper's result. Failures reach the
 * remote caller as a RemoteException carrying only the original message, and some groups log the
 * full exception first.
 */
package net.quaritor.mobicontrol.androidplus;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.os.Debug;
import android.os.RemoteException;
import android.provider.Settings;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.quaritor.mobicontrol.androidplus.apn.ApnRecordManager;
import net.quaritor.mobicontrol.androidplus.apn.ApnServiceProvider;
import net.quaritor.mobicontrol.androidplus.apn.ApnSettingsInfo;
import net.quaritor.mobicontrol.androidplus.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.androidplus.appcontrol.ApplicationManagerProvider;
import net.quaritor.mobicontrol.androidplus.appcontrol.CpuUsageInfo;
import net.quaritor.mobicontrol.androidplus.batterystats.BatteryStatsInfo;
import net.quaritor.mobicontrol.androidplus.batterystats.BatteryStatsServiceManager;
import net.quaritor.mobicontrol.androidplus.batterystats.BatteryStatsServiceProvider;
import net.quaritor.mobicontrol.androidplus.bluetooth.BluetoothServiceManager;
import net.quaritor.mobicontrol.androidplus.bluetooth.BluetoothServiceProvider;
import net.quaritor.mobicontrol.androidplus.connectivity.ConnectivityManagerProvider;
import net.quaritor.mobicontrol.androidplus.connectivity.ConnectivityServiceManager;
import net.quaritor.mobicontrol.androidplus.deviceadmin.DeviceAdminManager;
import net.quaritor.mobicontrol.androidplus.deviceadmin.DeviceAdminManagerProvider;
import net.quaritor.mobicontrol.androidplus.exceptions.SotiBatteryStatsException;
import net.quaritor.mobicontrol.androidplus.exceptions.SotiBluetoothException;
import net.quaritor.mobicontrol.androidplus.exceptions.SotiDeviceAdminException;
import net.quaritor.mobicontrol.androidplus.network.NetworkPolicyManager;
import net.quaritor.mobicontrol.androidplus.network.NetworkPolicyProvider;
import net.quaritor.mobicontrol.androidplus.ops.AppOpsServiceManager;
import net.quaritor.mobicontrol.androidplus.ops.AppOpsServiceProvider;
import net.quaritor.mobicontrol.androidplus.permission.NotificationListenerPermissionGrantManager;
import net.quaritor.mobicontrol.androidplus.permission.SotiNotificationListenerPermissionGrantManagerProvider;
import net.quaritor.mobicontrol.androidplus.telephony.TelephonyManagerProvider;
import net.quaritor.mobicontrol.androidplus.telephony.TelephonyServiceManager;
import net.quaritor.mobicontrol.androidplus.time.TimeManager;
import net.quaritor.mobicontrol.androidplus.time.TimeManagerProvider;
import net.quaritor.mobicontrol.androidplus.wifi.WifiManager;
import net.quaritor.mobicontrol.androidplus.wifi.WifiManagerProvider;
import net.quaritor.mobicontrol.androidplus.wifi.WifiUtils;
import net.quaritor.mobicontrol.androidplus.wificonfiguration.WifiProxySettingsInfo;
import net.quaritor.mobicontrol.commons.AdbLogTag;
import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.commons.SotiSignatureUtils;
import net.quaritor.mobicontrol.exceptions.SotiMdmUnsupportedException;

/**
 * Extends the IAndroidPlusService binder Stub, so the methods below run when a remote client calls
 * that interface; the class and its constructor are package-private, so only code in this package
 * can create it.
 */
class AndroidPlusServiceImpl extends IAndroidPlusService.Stub {

    /**
     * Used for the caller check, for the package manager in signature verification, and for the
     * package name and content resolver when writing system settings.
     */
    private Context context;

    /**
     * Each helper is obtained once in the constructor and shared by every later call of its
     * feature group, so any state a helper keeps lasts across calls.
     */
    private ApnRecordManager apnRecordManager;
    private WifiManager wifiManager;
    private NotificationListenerPermissionGrantManager notificationListenerPermissionGrantManager;
    private AppOpsServiceManager appOpsServiceManager;
    private TelephonyServiceManager telephonyServiceManager;
    private ConnectivityServiceManager connectivityServiceManager;
    private NetworkPolicyManager networkPolicyManager;
    private TimeManager timeManager;
    private BluetoothServiceManager bluetoothServiceManager;
    private BatteryStatsServiceManager batteryStatsServiceManager;
    private ApplicationManager applicationManager;
    private DeviceAdminManager deviceAdminManager;

    /**
     * Receives warnings with full stack traces from the APN, notification-listener and HTTP proxy
     * paths, before those errors are reduced to a bare message.
     */
    private Logger logger;

    /**
     * Each provider is called once with the same context, and nothing here is caught, so the first
     * provider that throws makes construction itself fail and no later helper is built.
     */
    AndroidPlusServiceImpl(Context context) {
        this.context = context;

        this.apnRecordManager = new ApnServiceProvider(context).get();
        this.wifiManager = new WifiManagerProvider(context).get();
        this.notificationListenerPermissionGrantManager = new SotiNotificationListenerPermissionGrantManagerProvider(context).get();
        this.appOpsServiceManager = new AppOpsServiceProvider(context).get();
        this.telephonyServiceManager = new TelephonyManagerProvider(context).get();
        this.connectivityServiceManager = new ConnectivityManagerProvider(context).get();
        this.networkPolicyManager = new NetworkPolicyProvider(context).get();
        this.timeManager = new TimeManagerProvider(context).get();
        this.bluetoothServiceManager = new BluetoothServiceProvider(context).get();
        this.batteryStatsServiceManager = new BatteryStatsServiceProvider(context).get();
        this.applicationManager = new ApplicationManagerProvider(context).get();
        this.deviceAdminManager = new DeviceAdminManagerProvider(context).get();

        // Created after all helpers with a fixed tag string; only the catch blocks that log below
        // use it.
        this.logger = AdbLogTag.getLogger(context, "soti-androidplus-mdm-service");
    }

    /**
     * Delegates the caller check to SotiApiPackageUtil with the stored context and a null second
     * argument; the public methods call it before touching any helper.
     */
    private void enforceCallerPermission() {
        SotiApiPackageUtil.checkCallerPermission(context, null);
    }

    //region APN Management
    @Override
    public long addApnRecord(ApnSettingsInfo apnSettingsInfo) throws RemoteException {
        // The check sits outside the try block here and in the other APN methods, so whatever it
        // throws reaches the caller unchanged instead of being turned into a RemoteException.
        enforceCallerPermission();

        try {
            // The caller's ApnSettingsInfo is passed on as received, and the long returned by the
            // helper goes back unchanged.
            return this.apnRecordManager.addApnRecord(apnSettingsInfo);
        } catch (Exception ex) {
            // Logging first keeps the stack trace, which the RemoteException below cannot carry
            // because only the message is copied; an exception with a null message yields a
            // RemoteException with a null message.
            this.logger.log(Level.WARNING, "Failed to add APN record", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean deleteApnRecord(long apnId) throws RemoteException {
        enforceCallerPermission();

        try {
            // No lookup happens here first; whether an unknown id yields false or an exception is
            // decided by the helper.
            return this.apnRecordManager.deleteApnRecord(apnId);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to delete APN record", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean setDefaultApnRecord(long apnId) throws RemoteException {
        enforceCallerPermission();

        try {
            // Same wrap-and-log pattern as the other APN calls; the id is forwarded untouched and
            // the boolean outcome is the helper's.
            return this.apnRecordManager.setDefaultApnRecord(apnId);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to set preferred APN", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean isApnAlreadyAdded(long apnId) throws RemoteException {
        enforceCallerPermission();

        try {
            return this.apnRecordManager.isApnAlreadyAdded(apnId);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to check if APN was added", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public List<ApnSettingsInfo> getApnRecords() throws RemoteException {
        enforceCallerPermission();

        try {
            // The list built by the helper is returned as is and marshalled back to the caller.
            return this.apnRecordManager.getApnRecords();
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to list APN", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public ApnSettingsInfo getApnRecord(long id) throws RemoteException {
        enforceCallerPermission();

        try {
            // A single record by id; as with the other APN lookups, any failure becomes a
            // RemoteException after a warning is logged.
            return this.apnRecordManager.getApnRecord(id);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to get APN with id", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public ApnSettingsInfo getDefaultApnRecord() throws RemoteException {
        enforceCallerPermission();

        try {
            return this.apnRecordManager.getDefaultApnRecord();
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to get prefered APN", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean updateApnRecord(ApnSettingsInfo apnSettingsInfo) throws RemoteException {
        enforceCallerPermission();

        try {
            return this.apnRecordManager.updateApnRecord(apnSettingsInfo);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to update VPN", ex);
            throw new RemoteException(ex.getMessage());
        }
    }
    //endregion

    //region Notification Listener Permission Management
    @Override
    public boolean grantNotificationListenerPermission(ComponentName componentName) throws RemoteException {
        // The caller check runs before the signature test, so a rejected caller never causes a
        // package lookup.
        enforceCallerPermission();

        try {
            // The target package must carry a qualified release or a platform signature;
            // componentName is dereferenced here, so a null component ends in a
            // NullPointerException that the catch below turns into a RemoteException.
            verifyPackageSignature(componentName.getPackageName());
            return this.notificationListenerPermissionGrantManager.grantNotificationListenerPermission(componentName);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to grant Notification Listener permission", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean revokeNotificationListenerPermission(ComponentName componentName) throws RemoteException {
        enforceCallerPermission();

        try {
            // Revoking applies the same signature rule as granting, so a listener from an
            // unqualified package can be neither granted nor revoked through this service.
            verifyPackageSignature(componentName.getPackageName());
            return this.notificationListenerPermissionGrantManager.revokeNotificationListenerPermission(componentName);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to revoke Notification Listener permission", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean checkNotificationListenerPermission(ComponentName componentName) throws RemoteException {
        enforceCallerPermission();

        try {
            // Unlike grant and revoke, checking the state skips the signature test, so any
            // component can be queried.
            return this.notificationListenerPermissionGrantManager.checkNotificationListenerPermission(componentName);
        } catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to check Notification Listener permission state", ex);
            throw new RemoteException(ex.getMessage());
        }
    }
    //endregion

    //region Wi-Fi Management
    /**
     * set wifi proxy settings
     * @param proxySettings wifi proxy settings
     * @throws RemoteException if no configuration matches the SSID or the proxy cannot be set
     */
    @Override
    public void setWifiProxy(WifiProxySettingsInfo proxySettings) throws RemoteException {
        // Resolves the caller's SSID to one of the networks the Wi-Fi helper lists as configured;
        // a null result means no match and stops the call below.
        WifiConfiguration wifiConfiguration = WifiUtils.findWifiConfigurationBySSID(proxySettings.getSSID(),
                this.wifiManager.getConfiguredNetworks());
        if(wifiConfiguration == null) {
            throw new RemoteException(String.format("Wi-Fi configuration for SSID '%s' not found", proxySettings.getSSID()));
        }
        // Goes through this class's own setHttpProxy, which runs the caller check and has the
        // helper apply the proxy to the found configuration object; if that fails, its
        // RemoteException propagates and nothing is updated or saved.
        this.setHttpProxy(wifiConfiguration, proxySettings);
        // The helper's updateNetwork signals failure with -1, so saveConfiguration below only
        // persists the change when the update was accepted.
        if (this.wifiManager.updateNetwork(wifiConfiguration) == -1) {
            throw new RemoteException(String.format("Wi-Fi proxy for SSID '%s' not set", proxySettings.getSSID()));
        }
        this.wifiManager.saveConfiguration();
    }

    /**
     * add new Wi-Fi configuration
     * @param configuration wifi configuration
     * @return added wifi configuration id
     */
    @Override
    public int addNetwork(WifiConfiguration configuration) {
        // The helper's network id is returned unchanged; no exception translation wraps these
        // Wi-Fi calls, so helper exceptions leave as they were thrown.
        enforceCallerPermission();

        return this.wifiManager.addNetwork(configuration);
    }

    /**
     * update existing wifi configuration
     * @param configuration new wifi configuration
     * @return id of wifi configuration
     */
    @Override
    public int updateNetwork(WifiConfiguration configuration) {
        enforceCallerPermission();

        // Whatever id the helper returns, -1 included, goes back to the caller; only setWifiProxy
        // turns -1 into an exception.
        return this.wifiManager.updateNetwork(configuration);
    }

    /**
     * remove Wi-Fi configuration
     * @param networkId wifi network id to be removed
     * @return true if Wi-Fi removed else false
     */
    @Override
    public boolean removeNetwork(int networkId) {
        enforceCallerPermission();

        return this.wifiManager.removeNetwork(networkId);
    }

    /***
     * @return list of configured wifi networks
     */
    @Override
    public List<WifiConfiguration> getConfiguredNetworks() {
        enforceCallerPermission();

        // The same list that setWifiProxy searches by SSID, returned directly to the caller.
        return this.wifiManager.getConfiguredNetworks();
    }

    /**
     * set HTTP proxy to wifi configuration
     * @param configuration wifi configuration object
     * @param proxySettings proxy settings
     * @return updated wifi configuration
     * @throws RemoteException if the proxy cannot be set
     */
    @Override
    public WifiConfiguration setHttpProxy(WifiConfiguration configuration, WifiProxySettingsInfo proxySettings) throws RemoteException {
        // This check is also what guards setWifiProxy, which reaches the helper only through this
        // method.
        enforceCallerPermission();

        try {
            // The helper's return value is not used; the configuration object itself is returned,
            // so any change must be made to it in place.
            this.wifiManager.setHttpProxy(configuration, proxySettings);
            return configuration;
        }
        catch (Exception ex) {
            this.logger.log(Level.WARNING, "Failed to set proxy", ex);
            throw new RemoteException(ex.getMessage());
        }
    }

    /**
     * check whether Wi-Fi adapter is enabled or not
     * @return true if Wi-Fi is enabled else false
     */
    @Override
    public boolean isWifiEnabled() {
        return this.wifiManager.isWifiEnabled();
    }

    /**
     * switch on/off Wi-Fi adapter
     * @param enabled if true the wifi will be turned on else off
     */
    @Override
    public void setWifiEnabled(boolean enabled) {
        enforceCallerPermission();

        this.wifiManager.setWifiEnabled(enabled);
    }

    /**
     * enable wi-fi network
     * @param netId wi-fi network id
     * @param disableOthers whether all other networks are disabled
     * @return true if network is enabled else false
     */
    @Override
    public boolean enableNetwork(int netId, boolean disableOthers) {
        enforceCallerPermission();

        return this.wifiManager.enableNetwork(netId, disableOthers);
    }

    /**
     * disable wi-fi network
     * @param netId network id of network to be disabled
     * @return true if the network is disabled else false
     */
    @Override
    public boolean disableNetwork(int netId) {
        enforceCallerPermission();

        return this.wifiManager.disableNetwork(netId);
    }
    //endregion

    private void verifyPackageSignature(String packageName) throws PackageManager.NameNotFoundException {

        // Uses the application context's PackageManager; getPackageInfo throws
        // NameNotFoundException for an unknown package, which this method declares and which the
        // grant and revoke callers convert to a RemoteException.
        PackageManager packageManager = this.context.getApplicationContext().getPackageManager();
        // GET_SIGNATURES is requested so the returned PackageInfo carries signing data for the
        // release-signature test below.
        PackageInfo info = packageManager.getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES);

        // Either test is enough: the package passes with a qualified release signature or a
        // platform signature, and only when both fail is a SecurityException raised; the platform
        // test runs only if the first test fails, through && short-circuiting.
        if (!(SotiSignatureUtils.hasQualifiedReleaseSignature(info))
                && !(SotiSignatureUtils.isPlatformSigned(this.context, info.packageName))) {
            throw new SecurityException(String.format("<%s> does not have qualified release or platform signature.", packageName));
        }
    }

    // region AppOps
    @Override
    public int getAppOpsPermissionModeForAll(String appOp) throws RemoteException {
        // In this group the check is inside the try, so its failure is also delivered as a
        // RemoteException with just the message, and nothing is logged.
        try {
            enforceCallerPermission();
            return this.appOpsServiceManager.getAppOpsPermissionModeForAll(appOp);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public void setAppOpsPermissionModeForAll(String appOp, int mode) throws RemoteException {
        try {
            enforceCallerPermission();
            // The mode int goes to the helper as given, for example AppOpsManager.MODE_ALLOWED as
            // writeSystemSetting uses it.
            this.appOpsServiceManager.setAppOpsPermissionModeForAll(appOp, mode);
        } catch(Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public int getAppOpsPermissionMode(String appOp, String packageName) throws RemoteException {
        try {
            enforceCallerPermission();
            // Unlike the ForAll variant, this reads the mode for one named package.
            return this.appOpsServiceManager.getAppOpsPermissionMode(appOp, packageName);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public void setAppOpsPermissionMode(String appOp, int mode, String packageName) throws RemoteException {
        try {
            enforceCallerPermission();
            // Argument order is appOp, mode, package; writeSystemSetting relies on this helper
            // call to allow its own package.
            this.appOpsServiceManager.setAppOpsPermissionMode(appOp, mode, packageName);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public void setTime(long milliseconds) throws RemoteException {
        try {
            enforceCallerPermission();
            // Time and time-zone calls share the app-ops error handling: checked inside the try,
            // with any exception becoming a RemoteException.
            this.timeManager.setTime(milliseconds);
        } catch(Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public void setTimeZone(String timezoneId) throws RemoteException {
        try {
            enforceCallerPermission();
            // timezoneId is forwarded without parsing, so an id the helper rejects surfaces as a
            // RemoteException.
            this.timeManager.setTimeZone(timezoneId);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public List<String> getAppOpsPackageList(String appOpsName) throws RemoteException {
        try {
            enforceCallerPermission();
            // Returns the helper's list of package names for the given app op unchanged.
            return this.appOpsServiceManager.getAppOpsPackageList(appOpsName);
        } catch(Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean getMobileDataEnabled() throws RemoteException {
        try {
            enforceCallerPermission();

            // Mobile data is read through the telephony helper, while getCellularDataEnabled below
            // reads through the connectivity helper; the two pairs go to separate helpers.
            return this.telephonyServiceManager.getMobileDataEnabled();
        } catch(Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public void setMobileDataEnabled(boolean enabled) throws RemoteException {
        try {
            enforceCallerPermission();
            this.telephonyServiceManager.setMobileDataEnabled(enabled);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean getCellularDataEnabled() throws RemoteException {
        try {
            enforceCallerPermission();

            // Same wrapping as the telephony pair, but backed by the connectivity helper.
            return this.connectivityServiceManager.getCellularDataEnabled();
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public void setCellularDataEnabled(boolean enabled) throws RemoteException {
        try {
            enforceCallerPermission();
            this.connectivityServiceManager.setCellularDataEnabled(enabled);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean isBackgroundRestrictionEnabled() throws RemoteException {
        try {
            enforceCallerPermission();
            // Network policy reads and writes use the same check-inside-try wrapping as the
            // app-ops group.
            return this.networkPolicyManager.isBackgroundRestrictionEnabled();
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public void setBackgroundRestrictionState(boolean enabled) throws RemoteException {
        try {
            enforceCallerPermission();
            this.networkPolicyManager.setBackgroundRestrictionState(enabled);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean isDataUsageLimitEnabled(String subscriberId) throws RemoteException {
        try {
            enforceCallerPermission();
            // Only this policy query takes a subscriber id, which is forwarded unchanged; the
            // other two policy calls take no identifier.
            return this.networkPolicyManager.isDataUsageLimitEnabled(subscriberId);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean removeBluetoothPairing(BluetoothDevice bluetoothDevice) {
        // The Bluetooth pairing calls have no try block: the check runs first, and any exception
        // from it or from the helper leaves as thrown.
        enforceCallerPermission();

        return this.bluetoothServiceManager.removeBluetoothPairing(bluetoothDevice);
    }

    @Override
    public boolean cancelBluetoothBondProcess(BluetoothDevice bluetoothDevice) {
        enforceCallerPermission();

        return this.bluetoothServiceManager.cancelBluetoothBondProcess(bluetoothDevice);
    }

    @Override
    public boolean cancelBluetoothPairingUserInput(BluetoothDevice bluetoothDevice) {
        enforceCallerPermission();

        return this.bluetoothServiceManager.cancelBluetoothPairingUserInput(bluetoothDevice);
    }

    @Override
    public boolean disconnectBtHeadset(BluetoothDevice bluetoothDevice) throws RemoteException {
        try {
            // Only SotiBluetoothException is translated; any other exception, including one from
            // the caller check, passes through untranslated.
            enforceCallerPermission();

            return this.bluetoothServiceManager.disconnectBtHeadset(bluetoothDevice);
        } catch (SotiBluetoothException ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    /***
     * @return system-wide statistics about battery state
     */
    @Override
    public BatteryStatsInfo getBatteryStats() throws RemoteException {
        // Same narrow catch as disconnectBtHeadset: only SotiBatteryStatsException is converted.
        try {
            enforceCallerPermission();
            return this.batteryStatsServiceManager.getBatteryStats();
        }
        catch (SotiBatteryStatsException ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean wipeApplicationData(String packageName) {
        // The application control calls return the helper's result directly, with no exception
        // translation.
        enforceCallerPermission();

        return this.applicationManager.wipeApplicationData(packageName);
    }

    @Override
    public void forceStopPackage(String packageName) {
        enforceCallerPermission();

        // Returns nothing, so the outcome of the stop reaches the caller only if the helper
        // throws.
        this.applicationManager.forceStopPackage(packageName);
    }

    @Override
    public boolean isDeviceAdminEnabled(ComponentName componentName) throws RemoteException {
        try {
            // Only SotiDeviceAdminException is converted; anything else thrown by the check or by
            // the helper passes through.
            enforceCallerPermission();
            return this.deviceAdminManager.isDeviceAdminEnabled(componentName);
        } catch (SotiDeviceAdminException ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public void setDeviceAdminEnabled(ComponentName componentName, boolean enabled) throws RemoteException {
        try {
            enforceCallerPermission();
            // The setter uses the same narrow catch as isDeviceAdminEnabled.
            this.deviceAdminManager.setDeviceAdminEnabled(componentName,enabled);
        } catch (SotiDeviceAdminException ex) {
            throw new RemoteException(ex.getMessage());
        }
    }

    @Override
    public boolean isApplicationRunning(String packageName) {
        enforceCallerPermission();

        return this.applicationManager.isApplicationRunning(packageName);
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningApplicationProcesses() {
        enforceCallerPermission();

        // The helper's list of ActivityManager.RunningAppProcessInfo is returned as is.
        return this.applicationManager.getRunningApplicationProcesses();
    }

    @Override
    public CpuUsageInfo getRunningProcessCpuUsageInfos() {
        enforceCallerPermission();

        return this.applicationManager.getRunningProcessCpuUsageInfos();
    }

    @Override
    public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        enforceCallerPermission();

        // The pids array is forwarded to the helper unchanged, and its array of Debug.MemoryInfo
        // is returned directly.
        return this.applicationManager.getProcessMemoryInfo(pids);
    }

    /*
    Allows this package the write_settings app op before writing the system setting.*/
    @Override
    public boolean writeSystemSetting(String name, String value) throws RemoteException {
        // The check is outside the try here, so its failure is not converted to a RemoteException.
        enforceCallerPermission();

        try {
            try {
                // Any failure here other than SotiMdmUnsupportedException skips the write and
                // reaches the outer catch as a RemoteException; only the unsupported case lets the
                // write go ahead anyway.
                this.appOpsServiceManager.setAppOpsPermissionMode("android:write_settings",
                        AppOpsManager.MODE_ALLOWED, context.getPackageName());
            }
            catch (SotiMdmUnsupportedException ex) {
                // ignore when app ops are not supported.
            }
            // Writes through the content resolver of the stored context; putString's boolean tells
            // whether the value was stored, and any exception it throws becomes a RemoteException
            // through the outer catch.
            return Settings.System.putString(context.getContentResolver(), name, value);
        } catch (Exception ex) {
            throw new RemoteException(ex.getMessage());
        }
    }
}
