package net.quaritor.mobicontrol.androidplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.net.INetworkPolicyManager;
import android.net.wifi.WifiConfiguration;
import android.os.RemoteException;
import android.provider.Settings;

import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsHelper;
import com.android.providers.telephony.TelephonyProviderStandIn;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.TimeZone;

import net.quaritor.mobicontrol.Agent;
import net.quaritor.mobicontrol.Callers;
import net.quaritor.mobicontrol.androidplus.apn.ApnSettingsInfo;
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
    private final boolean[] restricted = {false};
    private IAndroidPlusService service;

    @Before
    public void bind() {
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "telephony");
        // The platform's policy service, reduced to its background restriction switch.
        ShadowServiceManager.addBinderService("netpolicy", INetworkPolicyManager.class, (INetworkPolicyManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {INetworkPolicyManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setRestrictBackground")) {
                        restricted[0] = (Boolean) args[0];
                    }
                    return method.getName().equals("getRestrictBackground") ? restricted[0] : null;
                }));
        Callers.platformSignedPartner(app);
        // The agent holds the permission its manifest asks for, as a system app does.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        service = IAndroidPlusService.Stub.asInterface(Agent.bind(AndroidPlusService.class));
    }

    @Test
    public void apnRecordIsAddedAndReadBack() throws Exception {
        final long id = service.addApnRecord(ApnSettingsInfo.newBuilder().withApnName("internet.example")
                .withDisplayName("Internet").withMcc("302").withMnc("720").withApnType("default").build());
        assertEquals("internet.example", service.getApnRecord(id).apnName);
        assertTrue(service.setDefaultApnRecord(id));
        assertEquals(id, service.getDefaultApnRecord().mdmId);
        assertEquals(1, service.getApnRecords().size());
    }

    @Test
    public void wifiNetworkGetsItsProxy() throws Exception {
        final WifiConfiguration office = new WifiConfiguration();
        office.SSID = "\"office\"";
        final int id = service.addNetwork(office);
        service.setWifiProxy(WifiProxySettingsInfo.newBuilder().withSSID("office").withStaticSettings("proxy.example", 8080).build());
        final WifiConfiguration stored = service.getConfiguredNetworks().get(0);
        assertEquals(id, stored.networkId);
        assertEquals("proxy.example", stored.getHttpProxy().getHost());
        assertThrows(RemoteException.class,
                () -> service.setWifiProxy(WifiProxySettingsInfo.newBuilder().withSSID("elsewhere").build()));
    }

    @Test
    public void appOpsModeIsSetAndRead() throws Exception {
        service.setAppOpsPermissionMode("android:camera", AppOpsManager.MODE_ERRORED, app.getPackageName());
        assertEquals(AppOpsManager.MODE_ERRORED, service.getAppOpsPermissionModeForAll("android:camera"));
        assertTrue(service.getAppOpsPackageList("android:camera").contains(app.getPackageName()));
        assertThrows(RemoteException.class, () -> service.getAppOpsPermissionModeForAll("android:no_such_op"));
    }

    @Test
    public void timeZoneIsSet() throws Exception {
        service.setTimeZone("Europe/Paris");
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
        assertTrue(restricted[0]);
    }

    @Test
    public void notificationListenerAccessIsGranted() throws Exception {
        // Access is granted only to a package signed with a trusted or the platform's key.
        assertThrows(RemoteException.class, () -> service.grantNotificationListenerPermission(
                new ComponentName(app.getPackageName(), "net.quaritor.Listener")));
        final ComponentName listener = new ComponentName(Callers.PARTNER, Callers.PARTNER + ".Listener");
        assertTrue(service.grantNotificationListenerPermission(listener));
        assertTrue(service.checkNotificationListenerPermission(listener));
        assertTrue(service.revokeNotificationListenerPermission(listener));
    }

    @Test
    public void deviceAdminIsQueried() throws Exception {
        final ComponentName admin = new ComponentName(app, SotiAdminReceiver.class);
        assertFalse(service.isDeviceAdminEnabled(admin));
        shadowOf(app.getSystemService(android.app.admin.DevicePolicyManager.class)).setActiveAdmin(admin);
        assertTrue(service.isDeviceAdminEnabled(admin));
    }

    @Test
    public void batteryStatsComeThroughTheService() throws Exception {
        final BatterySipper app = new BatterySipper(BatterySipper.DrainType.APP, null, 12.5);
        app.mPackages = new String[] {"com.example.mail"};
        BatteryStatsHelper.DEVICE.usageList.clear();
        BatteryStatsHelper.DEVICE.usageList.add(app);
        assertEquals("com.example.mail", service.getBatteryStats().batterySippers.get(0).packages[0]);
    }

    @Test
    public void runningProcesses() throws Exception {
        final ActivityManager.RunningAppProcessInfo mail = new ActivityManager.RunningAppProcessInfo();
        mail.processName = "com.example.mail";
        mail.pid = 2001;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(mail));
        assertEquals(2001, service.getRunningApplicationProcesses().get(0).pid);
        assertTrue(service.isApplicationRunning("com.example.mail"));
        // Robolectric's activity manager keeps no memory figures, so only the call is made here.
        service.getProcessMemoryInfo(new int[] {2001});
    }

    @Test
    public void systemSettingIsWritten() throws Exception {
        assertTrue(service.writeSystemSetting(Settings.System.SCREEN_OFF_TIMEOUT, "60000"));
        assertEquals("60000", Settings.System.getString(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void callsWhosePlatformMemberSdk35DroppedFail() {
        assertThrows(NoSuchMethodError.class, () -> service.setCellularDataEnabled(true));
        assertThrows(NoSuchMethodError.class,
                () -> service.cancelBluetoothPairingUserInput(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")));
    }

    @Test
    public void refusedCallerGetsSecurityException() {
        Callers.callFrom(app, "com.example.other", new android.content.pm.Signature("0a0b0c0d"));
        assertThrows(SecurityException.class, () -> service.getApnRecords());
    }
}
