package net.quaritor.mobicontrol.androidplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.INetworkPolicyManager;

import com.android.internal.os.BatterySipper;
import com.android.internal.os.BatteryStatsHelper;

import java.lang.reflect.Proxy;
import java.util.TimeZone;

import net.quaritor.mobicontrol.androidplus.batterystats.BatteryStatsInfo;
import net.quaritor.mobicontrol.androidplus.batterystats.BatteryStatsServiceProvider;
import net.quaritor.mobicontrol.androidplus.deviceadmin.DeviceAdminManager;
import net.quaritor.mobicontrol.androidplus.deviceadmin.DeviceAdminManagerProvider;
import net.quaritor.mobicontrol.androidplus.network.NetworkPolicyManager;
import net.quaritor.mobicontrol.androidplus.network.NetworkPolicyProvider;
import net.quaritor.mobicontrol.androidplus.permission.NotificationListenerPermissionGrantManager;
import net.quaritor.mobicontrol.androidplus.permission.SotiNotificationListenerPermissionGrantManagerProvider;
import net.quaritor.mobicontrol.androidplus.time.TimeManagerProvider;
import net.quaritor.mobicontrol.sotiadmin.servicelib.SotiAdminReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void timeZoneIsSet() {
        new TimeManagerProvider(app).get().setTimeZone("America/Toronto");
        assertEquals("America/Toronto", TimeZone.getDefault().getID());
    }

    @Test
    public void backgroundRestrictionIsSetAndRead() throws Exception {
        // The platform's policy service, reduced to its background restriction switch.
        final boolean[] restricted = {false};
        ShadowServiceManager.addBinderService("netpolicy", INetworkPolicyManager.class, (INetworkPolicyManager) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {INetworkPolicyManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setRestrictBackground")) {
                        restricted[0] = (Boolean) args[0];
                    }
                    return method.getName().equals("getRestrictBackground") ? restricted[0] : null;
                }));
        final NetworkPolicyManager manager = new NetworkPolicyProvider(app).get();
        manager.setBackgroundRestrictionState(true);
        assertTrue(manager.isBackgroundRestrictionEnabled());
        manager.setBackgroundRestrictionState(false);
        assertFalse(manager.isBackgroundRestrictionEnabled());
    }

    @Test
    public void notificationListenerAccessIsGrantedAndRevoked() {
        final NotificationListenerPermissionGrantManager manager = new SotiNotificationListenerPermissionGrantManagerProvider(app).get();
        final ComponentName listener = new ComponentName("com.example.mail", "com.example.mail.Listener");
        assertFalse(manager.checkNotificationListenerPermission(listener));
        assertTrue(manager.grantNotificationListenerPermission(listener));
        assertTrue(manager.checkNotificationListenerPermission(listener));
        assertTrue(manager.revokeNotificationListenerPermission(listener));
        assertFalse(manager.checkNotificationListenerPermission(listener));
    }

    @Test
    public void deviceAdminIsActivatedAndRemoved() throws Exception {
        final DeviceAdminManager manager = new DeviceAdminManagerProvider(app).get();
        final ComponentName admin = new ComponentName(app, SotiAdminReceiver.class);
        assertFalse(manager.isDeviceAdminEnabled(admin));
        // The user accepts the admin (Robolectric's device policy service has no hidden setActiveAdmin).
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        assertTrue(manager.isDeviceAdminEnabled(admin));
        manager.setDeviceAdminEnabled(admin, false);
        assertFalse(manager.isDeviceAdminEnabled(admin));
    }

    @Test
    public void batteryStatsComeFromTheBatteryAccounting() throws Exception {
        final BatterySipper screen = new BatterySipper(BatterySipper.DrainType.SCREEN, null, 0);
        screen.totalPowerMah = 120.5;
        screen.usageTimeMs = 3600000;
        screen.userId = 10;
        BatteryStatsHelper.DEVICE.dischargeAmount = 14;
        BatteryStatsHelper.DEVICE.totalPower = 300;
        BatteryStatsHelper.DEVICE.usageList.clear();
        BatteryStatsHelper.DEVICE.usageList.add(screen);

        final BatteryStatsInfo stats = new BatteryStatsServiceProvider(app).get().getBatteryStats();
        assertEquals(14, stats.dischargeAmount);
        assertEquals(300, stats.totalPower, 0);
        assertEquals(1, stats.batterySippers.size());
        assertEquals("SCREEN", stats.batterySippers.get(0).drainTypeName);
        assertEquals(120.5, stats.batterySippers.get(0).totalPowerMah, 0);
        assertEquals(3600000, stats.batterySippers.get(0).usageTimeMs);
        assertEquals(10, stats.batterySippers.get(0).userId);
    }
}
