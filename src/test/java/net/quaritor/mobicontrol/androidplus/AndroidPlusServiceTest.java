package net.quaritor.mobicontrol.androidplus;

import static net.quaritor.mobicontrol.androidplus.apn.ApnRecordManagerTest.apn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.net.INetworkPolicyManager;
import android.net.wifi.WifiConfiguration;
import android.os.RemoteException;
import android.provider.Settings;

import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsHelper;
import com.android.providers.telephony.TelephonyProviderStandIn;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import net.quaritor.mobicontrol.Agent;
import net.quaritor.mobicontrol.Callers;
import net.quaritor.mobicontrol.androidplus.apn.ApnSettingsInfo;
import net.quaritor.mobicontrol.androidplus.appcontrol.ProcessCpuUsageInfo;
import net.quaritor.mobicontrol.androidplus.batterystats.BatteryStatsInfo;
import net.quaritor.mobicontrol.androidplus.wificonfiguration.WifiProxySettingsInfo;
import net.quaritor.mobicontrol.sotiadmin.servicelib.SotiAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/** The caller is a partner package signed with the platform's key. */
@RunWith(RobolectricTestRunner.class)
public class AndroidPlusServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A one-element array, so the proxy's lambda can change it; it holds the restriction flag that
     * setRestrictBackground writes and getRestrictBackground reads back.
     */
    private final boolean[] restricted = {false};
    private IAndroidPlusService service;

    @Before
    public void bind() {
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "telephony");
        // The platform's policy service, reduced to its background restriction switch.
        ShadowServiceManager.addBinderService("netpolicy", INetworkPolicyManager.class, (INetworkPolicyManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {INetworkPolicyManager.class}, (proxy, method, args) -> {
                    // Only the two restriction calls are modelled: the setter stores its Boolean
                    // argument and the getter returns it, while every other method answers null.
                    if (method.getName().equals("setRestrictBackground")) {
                        restricted[0] = (Boolean) args[0];
                    }
                    return method.getName().equals("getRestrictBackground") ? restricted[0] : null;
                }));
        Callers.platformSignedPartner(app);
        // The agent holds the permission its manifest asks for, as a system app does.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        // The service is bound last, after the provider, the netpolicy binder and the caller are
        // in place.
        service = IAndroidPlusService.Stub.asInterface(Agent.bind(AndroidPlusService.class));
    }

    @Test
    public void apnRecordsAreAddedReadUpdatedMadeDefaultAndDeleted() throws Exception {
        // Both records come from apn(), so they share MCC 302, MNC 720 and the MVNO match and
        // differ only in name; the returned ids are what the later calls take.
        final long id = service.addApnRecord(apn("internet.example"));
        final long other = service.addApnRecord(apn("mms.example"));
        assertEquals(2, service.getApnRecords().size());
        assertTrue(service.isApnAlreadyAdded(id));

        final ApnSettingsInfo stored = service.getApnRecord(id);
        assertEquals("internet.example", stored.apnName);
        assertEquals("Brand", stored.mvnoMatchedData);
        // apn() sets the auth type to -1, yet the record read back reports 0.
        assertEquals(0, stored.authType);

        // The record read back is changed in place and sent to updateApnRecord; reading id again
        // shows the new server, so the update reached the same record.
        stored.server = "proxy.example";
        assertTrue(service.updateApnRecord(stored));
        assertEquals("proxy.example", service.getApnRecord(id).server);

        assertTrue(service.setDefaultApnRecord(other));
        // The default record is identified by mdmId, which matches the id that addApnRecord
        // returned.
        assertEquals(other, service.getDefaultApnRecord().mdmId);

        assertTrue(service.deleteApnRecord(id));
        assertFalse(service.isApnAlreadyAdded(id));
        // After the first record is deleted, only the second of the two is left.
        assertEquals(1, service.getApnRecords().size());
    }

    @Test
    public void wifiNetworkGetsItsProxy() throws Exception {
        final WifiConfiguration office = new WifiConfiguration();
        // The SSID is stored in quotes, while the proxy settings below name the network as plain
        // office and still reach it.
        office.SSID = "\"office\"";
        final int id = service.addNetwork(office);
        service.setWifiProxy(WifiProxySettingsInfo.newBuilder().withSSID("office").withStaticSettings("proxy.example", 8080).build());
        final WifiConfiguration stored = service.getConfiguredNetworks().get(0);
        assertEquals(id, stored.networkId);
        assertEquals("proxy.example", stored.getHttpProxy().getHost());
        // An SSID with no configured network makes setWifiProxy fail, and the failure reaches the
        // caller as RemoteException.
        assertThrows(RemoteException.class,
                () -> service.setWifiProxy(WifiProxySettingsInfo.newBuilder().withSSID("elsewhere").build()));
    }

    @Test
    public void appOpsModeIsSetReadAndListed() throws Exception {
        // The camera op is set to MODE_ERRORED for the agent's own package, and both the for-all
        // read and the package list then reflect it.
        service.setAppOpsPermissionMode("android:camera", AppOpsManager.MODE_ERRORED, app.getPackageName());
        assertEquals(AppOpsManager.MODE_ERRORED, service.getAppOpsPermissionModeForAll("android:camera"));
        assertTrue(service.getAppOpsPackageList("android:camera").contains(app.getPackageName()));

        // Setting MODE_IGNORED for all still leaves the for-all read at MODE_ERRORED, while
        // MODE_ALLOWED is then read back as set; the assertions pin this exact sequence.
        service.setAppOpsPermissionModeForAll("android:camera", AppOpsManager.MODE_IGNORED);
        assertEquals(AppOpsManager.MODE_ERRORED, service.getAppOpsPermissionModeForAll("android:camera"));
        service.setAppOpsPermissionModeForAll("android:camera", AppOpsManager.MODE_ALLOWED);
        assertEquals(AppOpsManager.MODE_ALLOWED, service.getAppOpsPermissionModeForAll("android:camera"));
        // The app then uses the camera, so the system keeps an op entry for it.
        shadowOf(app.getSystemService(AppOpsManager.class)).noteOp(AppOpsManager.OP_CAMERA, app.getApplicationInfo().uid, app.getPackageName());
        assertEquals(AppOpsManager.MODE_ALLOWED, service.getAppOpsPermissionMode("android:camera", app.getPackageName()));
        // An op name the platform doesn't know comes back to the caller as RemoteException.
        assertThrows(RemoteException.class, () -> service.getAppOpsPermissionModeForAll("android:no_such_op"));
    }

    @Test
    public void timeZoneIsSet() throws Exception {
        service.setTimeZone("Europe/Paris");
        // The assertion reads TimeZone.getDefault, so the call takes effect in the test's own
        // process.
        assertEquals("Europe/Paris", TimeZone.getDefault().getID());
    }

    @Test
    public void mobileDataIsSetAndRead() throws Exception {
        service.setMobileDataEnabled(false);
        assertFalse(service.getMobileDataEnabled());
        service.setMobileDataEnabled(true);
        assertTrue(service.getMobileDataEnabled());
    }

    @Test
    public void backgroundRestrictionIsSetAndRead() throws Exception {
        service.setBackgroundRestrictionState(true);
        assertTrue(service.isBackgroundRestrictionEnabled());
        // The proxy's own flag is checked too, showing that the setting went through the netpolicy
        // binder.
        assertTrue(restricted[0]);
    }

    @Test
    public void notificationListenerAccessIsGranted() throws Exception {
        // Access is granted only to a package signed with a trusted or the platform's key.
        assertThrows(RemoteException.class, () -> service.grantNotificationListenerPermission(
                new ComponentName(app.getPackageName(), "net.quaritor.Listener")));
        // A listener in the partner package, which bind signed with the platform's key, can be
        // granted, checked and revoked.
        final ComponentName listener = new ComponentName(Callers.PARTNER, Callers.PARTNER + ".Listener");
        assertTrue(service.grantNotificationListenerPermission(listener));
        assertTrue(service.checkNotificationListenerPermission(listener));
        assertTrue(service.revokeNotificationListenerPermission(listener));
        assertFalse(service.checkNotificationListenerPermission(listener));
    }

    @Test
    public void deviceAdminIsQueriedAndRemoved() throws Exception {
        final ComponentName admin = new ComponentName(app, SotiAdminReceiver.class);
        // Robolectric starts with no active admin, so the receiver reads as disabled.
        assertFalse(service.isDeviceAdminEnabled(admin));
        // The user accepts the admin (Robolectric's device policy service has no hidden setActiveAdmin).
        shadowOf(app.getSystemService(android.app.admin.DevicePolicyManager.class)).setActiveAdmin(admin);
        assertTrue(service.isDeviceAdminEnabled(admin));
        // Disabling through the service removes the admin that the shadow made active.
        service.setDeviceAdminEnabled(admin, false);
        assertFalse(service.isDeviceAdminEnabled(admin));
    }

    @Test
    public void batteryStatsComeFromTheBatteryAccounting() throws Exception {
        final BatterySipper mail = new BatterySipper(BatterySipper.DrainType.APP, null, 12.5);
        mail.mPackages = new String[] {"com.example.mail"};
        mail.totalPowerMah = 120.5;
        mail.usageTimeMs = 3600000;
        mail.userId = 10;
        // BatteryStatsHelper.DEVICE is static and outlives a test, so its figures are set and its
        // usage list is cleared before the one sipper is added.
        BatteryStatsHelper.DEVICE.dischargeAmount = 14;
        BatteryStatsHelper.DEVICE.totalPower = 300;
        BatteryStatsHelper.DEVICE.usageList.clear();
        BatteryStatsHelper.DEVICE.usageList.add(mail);

        final BatteryStatsInfo stats = service.getBatteryStats();
        assertEquals(14, stats.dischargeAmount);
        assertEquals(300, stats.totalPower, 0);
        assertEquals(1, stats.batterySippers.size());
        assertEquals("APP", stats.batterySippers.get(0).drainTypeName);
        assertEquals("com.example.mail", stats.batterySippers.get(0).packages[0]);
        assertEquals(120.5, stats.batterySippers.get(0).totalPowerMah, 0);
        assertEquals(3600000, stats.batterySippers.get(0).usageTimeMs);
        assertEquals(10, stats.batterySippers.get(0).userId);
    }

    @Test
    public void runningProcesses() throws Exception {
        final ActivityManager.RunningAppProcessInfo mail = new ActivityManager.RunningAppProcessInfo();
        mail.processName = "com.example.mail";
        mail.pid = 2001;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(mail));
        // The process info passes through with its pid; isApplicationRunning is true for the name
        // of the listed process and false for another name.
        assertEquals(2001, service.getRunningApplicationProcesses().get(0).pid);
        assertTrue(service.isApplicationRunning("com.example.mail"));
        assertFalse(service.isApplicationRunning("com.example.other"));
        // Robolectric's activity manager keeps no memory figures, so only the call is made here.
        service.getProcessMemoryInfo(new int[] {2001});
    }

    @Test
    public void cpuUseOfRunningProcessesComesFromTheLoadReport() throws Exception {
        // The report has six lines but yields three processes: the load line, the header and the
        // TOTAL line are not entries. The system_server line maps field by field to pid 1234,
        // total 12, user 8, kernel 4, 300 minor and 2 major faults. A leading + marks a process as
        // ADDED and a leading - as REMOVED, with -1% kept as a total of -1.
        Files.write(Paths.get(System.getenv("DUMPSYS_CPUINFO")), String.join("\n",
                "Load: 1.2 / 0.8 / 0.5",
                "CPU usage from 5000ms to 0ms ago:",
                "  12% 1234/system_server: 8% user + 4% kernel / faults: 300 minor 2 major",
                "  +0.5% 4321/com.example.new: 0.3% user + 0.2% kernel",
                "  -1% 99/com.example.gone: 1% user + 0% kernel",
                "20% TOTAL: 12% user + 8% kernel").getBytes(StandardCharsets.UTF_8));
        final List<ProcessCpuUsageInfo> infos = service.getRunningProcessCpuUsageInfos().processCpuUsageInfos;
        assertEquals(3, infos.size());
        assertEquals(ProcessCpuUsageInfo.newBuilder().withPid(1234).withProcessName("system_server").withCpuUsageTotal(12)
                .withCpuUsageUser(8).withCpuUsageKernel(4).withMinorFaults(300).withMajorFaults(2).build(), infos.get(0));
        assertEquals("com.example.new", infos.get(1).processName);
        assertEquals(ProcessCpuUsageInfo.AddedStatus.ADDED, infos.get(1).addedStatus);
        assertEquals(0.2f, infos.get(1).cpuUsageKernel, 0f);
        assertEquals(ProcessCpuUsageInfo.AddedStatus.REMOVED, infos.get(2).addedStatus);
        assertEquals(-1f, infos.get(2).cpuUsageTotal, 0f);
    }

    @Test
    public void systemSettingIsWritten() throws Exception {
        // writeSystemSetting is checked by reading the same key straight from Settings.System
        // through the app's content resolver.
        assertTrue(service.writeSystemSetting(Settings.System.SCREEN_OFF_TIMEOUT, "60000"));
        assertEquals("60000", Settings.System.getString(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void refusedCallerGetsSecurityException() {
        // The new caller carries the same key as the android package set up in bind, yet it is
        // refused, so the platform signature alone doesn't admit a package other than the partner.
        Callers.callFrom(app, "com.example.other", new android.content.pm.Signature("0a0b0c0d"));
        // A refused caller gets SecurityException itself, not the RemoteException that the other
        // failures above surface as.
        assertThrows(SecurityException.class, () -> service.getApnRecords());
    }
}
