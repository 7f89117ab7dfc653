/*
 * Drives the enterprise service through its AIDL interface. Each test starts with an e-mail
 * content provider registered, the key chain set up, the caller given the partner permission, and
 * the service bound. The tests cover admin enabling through the enabler activity and the admin
 * receiver, callback registration, certificates and VPN profiles in the key store, and a POP/IMAP
 * account. They also cover runtime permission grants, finding and binding the service through a
 * client proxy, and refusing a caller without the permission. Work the service posts to the main
 * looper runs only when a test idles that looper.
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.security.KeyStore;

import com.android.email.provider.EmailProviderStandIn;
import com.android.emailcommon.Device;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.Agent;
import net.quaritor.mobicontrol.Callers;
import net.quaritor.mobicontrol.TestCertificates;
import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.commons.SotiApiServiceType;
import net.quaritor.mobicontrol.enterprise.cert.KeyChainSetup;
import net.quaritor.mobicontrol.enterprise.email.PopImapEmailAccountInfo;
import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileInfo;
import net.quaritor.mobicontrol.sotiadmin.servicelib.SotiAdminEnablerActivity;
import net.quaritor.mobicontrol.sotiadmin.servicelib.SotiAdminReceiver;
import net.quaritor.mobicontrol.utils.BaseSotiBinderServiceProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SotiEnterpriseServiceTest {
    /**
     * The broadcast action the service sends on an admin change. Its status extra is keyed by this
     * action plus ".status".
     */
    private static final String ADMIN_CHANGED = "net.quaritor.mobicontrol.enterprise.ACTION_ENTERPRISE_ADMIN_CHANGED";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private IBinder binder;
    private IEnterpriseService service;

    @Before
    public void bind() {
        // Registers a content provider under the authority "com.android.email.provider", which the
        // e-mail account calls need.
        Robolectric.setupContentProvider(EmailProviderStandIn.class, "com.android.email.provider");
        KeyChainSetup.install(app);
        Callers.partnerWithPermission(app);
        binder = Agent.bind(SotiEnterpriseService.class);
        // Idling runs anything that binding posted to the main looper before the first call on the
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        service = IEnterpriseService.Stub.asInterface(binder);
    }

    @After
    public void resetKeyStore() {
        // KeyStore.getInstance returns a shared instance. Without the reset, one test's unlocked
        // state and entries would carry into the next test.
        KeyStore.getInstance().reset();
    }

    /** A client's callback, counting the admin changes it hears of. */
    private static final class Callback extends IEnterpriseCallback.Stub {
        /**
         * The latch opens on the first change only, so a test can wait for the first report and
         * then read the states list.
         */
        final List<Integer> states = new ArrayList<>();
        final CountDownLatch heard = new CountDownLatch(1);

        @Override
        public void onAdminStatusChanged(final String adminPackage, final int state) {
            states.add(state);
            heard.countDown();
        }

        @Override
        public void onActivityStarting(final Intent intent, final String component) {
        }

        @Override
        public boolean onApplicationActivated(final String packageName) {
            return true;
        }

        @Override
        public void onApplicationCrashed(final String component, final int code, final String detail, final String stackTrace,
                                         final long timeStamp, final String version) {
        }
    }

    /**
     * Delivers the admin broadcast to the receiver as the system would. Idling then runs whatever
     * the receiver posted to the main looper, including the callback and broadcast notices.
     */
    private void systemReportsAdmin(final String action) {
        new SotiAdminReceiver().onReceive(app, new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adminIsEnabledThroughTheEnablerAndItsChangesAreReported() throws Exception {
        final ComponentName admin = new ComponentName(app, SotiAdminReceiver.class);
        final List<Integer> broadcasts = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                // Records -1 if a broadcast arrives without the status extra, which would make the
                // final list comparison fail.
                broadcasts.add(intent.getIntExtra(ADMIN_CHANGED + ".status", -1));
            }
        }, new IntentFilter(ADMIN_CHANGED));
        final Callback callback = new Callback();
        service.registerCallback(callback);

        assertFalse(service.isAdminEnabled());
        // Enabling does not make the app an admin directly. It starts the enabler activity, and
        // the admin stays disabled until the system reports it.
        service.setAdminEnabled(true);
        final Intent enabler = shadowOf(app).getNextStartedActivity();
        assertEquals(SotiAdminEnablerActivity.class.getName(), enabler.getComponent().getClassName());
        // Starting an activity from outside an activity needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((enabler.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The enabler asks the user, who accepts; the system then tells the receiver.
        final SotiAdminEnablerActivity activity = Robolectric.buildActivity(SotiAdminEnablerActivity.class, enabler).create().get();
        // In onCreate the enabler sends the platform's add-device-admin request for this app's
        // receiver, with the explanation text, and then finishes.
        final Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(app.getString(R.string.service_device_admin_description),
                request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        assertTrue(activity.isFinishing());
        // Marks the receiver as an active admin in the shadow policy manager, as the platform
        // would after the user accepts. Only then does the receiver hear of the change.
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        systemReportsAdmin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        assertTrue(service.isAdminEnabled());
        // Waits up to five seconds for the callback. A state of 1 follows enabling, and the later
        // broadcasts show 0 after disabling.
        assertTrue(callback.heard.await(5, TimeUnit.SECONDS));
        assertEquals(1, (int) callback.states.get(0));

        service.setAdminEnabled(false);
        // Disabling takes effect at once, before the receiver's report arrives, unlike enabling.
        assertFalse(service.isAdminEnabled());
        systemReportsAdmin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
        // Exactly two broadcasts are expected, 1 and then 0, one for each receiver report.
        assertEquals(List.of(1, 0), broadcasts);
    }

    @Test
    public void unregisteredCallbackHearsNothing() throws Exception {
        // A client's callback reaches the agent as a new proxy on each call.
        final CountDownLatch heard = new CountDownLatch(1);
        // A bare Binder counts down on any transaction at all, so any callback the service makes
        // to this client would open the latch.
        final Binder client = new Binder() {
            @Override
            protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) {
                heard.countDown();
                return true;
            }
        };
        // The two asInterface calls give two distinct proxies over one binder. The test expects
        // unregister to match the registered callback by that binder rather than by object
        // identity.
        service.registerCallback(IEnterpriseCallback.Stub.asInterface(client));
        service.unregisterCallback(IEnterpriseCallback.Stub.asInterface(client));
        systemReportsAdmin(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        // Waits 200 ms for a callback and expects none to arrive.
        assertFalse(heard.await(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void certificateIsInstalledListedDescribedAndDeleted() throws Exception {
        final byte[] ca = new TestCertificates(folder.getRoot()).caCertificate("Agent CA");
        // The key store cannot be used until it is unlocked with a pin.
        assertFalse(service.isKeyStoreUsable());
        assertTrue(service.unlockKeyStore("store-pin"));
        // installCertificate does not return the alias, so the alias is then read from the first
        // entry of listCertificates.
        assertTrue(service.installCertificate("CERT", ca, null, null));
        final String alias = service.listCertificates().get(0);
        assertTrue(service.isCertificateInstalled(alias));
        // The subject carries the name the test certificate was created with.
        assertEquals("CN=Agent CA", service.getCertificateMetaInfo(alias).subject);
        assertTrue(service.deleteCertificate("CERT", alias));
        assertTrue(service.listCertificates().isEmpty());
    }

    @Test
    public void vpnProfileIsSetListedAndDeleted() throws Exception {
        // The key store is unlocked before the profile is stored. Unlike in the certificate test,
        // the unlock result is not asserted here.
        service.unlockKeyStore("store-pin");
        final VpnProfileInfo profile = new VpnProfileInfo();
        profile.profileName = "office";
        profile.server = "vpn.example.com";
        // Only the name and the server are set. The profile is later deleted by that name.
        assertTrue(service.setVpnProfile(profile));
        assertEquals("vpn.example.com", service.listVpnProfiles().get(0).server);
        assertTrue(service.deleteVpnProfile("office"));
        assertTrue(service.listVpnProfiles().isEmpty());
    }

    @Test
    public void popImapAccountIsCreatedCountedAndDeleted() throws Exception {
        final PopImapEmailAccountInfo info = new PopImapEmailAccountInfo();
        info.emailAddress = "jdoe@example.com";
        info.displayName = "Work mail";
        info.accountType = "com.android.email";
        info.incomingProtocol = "imap";
        info.incomingHost = "imap.example.com";
        info.outgoingProtocol = "smtp";
        info.outgoingHost = "smtp.example.com";
        // The account is written through the content provider registered in bind.
        assertTrue(service.setPOPIMAPEmailAccount(info));
        assertEquals(1, service.getEmailAccountsSize());
        assertTrue(service.isAccountAvailable("jdoe@example.com", "com.android.email"));
        // The account id is only checked to be positive.
        assertTrue(service.getEmailAccountId("jdoe@example.com") > 0);
        // The id the e-mail app's library keeps for this device.
        assertEquals(Device.getDeviceId(app), service.getDeviceExchangeId());
        // Deletion takes the same address and account type that isAccountAvailable checked.
        service.deleteEmailAccount("jdoe@example.com", "com.android.email");
        assertEquals(0, service.getEmailAccountsSize());
    }

    @Test
    public void runtimePermissionIsGrantedCheckedAndRevoked() throws Exception {
        final PackageInfo camera = new PackageInfo();
        camera.packageName = "com.example.camera";
        camera.requestedPermissions = new String[] {Manifest.permission.CAMERA};
        // A flags value of 0 leaves CAMERA requested but not granted, so the grant that follows is
        // what changes the check.
        camera.requestedPermissionsFlags = new int[] {0};
        shadowOf(app.getPackageManager()).installPackage(camera);

        service.grantPermission("com.example.camera", Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_GRANTED, service.checkPermission("com.example.camera", Manifest.permission.CAMERA));
        service.revokePermission("com.example.camera", Manifest.permission.CAMERA);
        assertEquals(PackageManager.PERMISSION_DENIED, service.checkPermission("com.example.camera", Manifest.permission.CAMERA));
    }

    @Test
    public void clientProxyBindsTheServiceItFindsByAction() throws Exception {
        final ComponentName component = new ComponentName(app, SotiEnterpriseService.class);
        // The shadow hands back the binder already bound in setup, and calls onServiceConnected
        // directly during bindService. The proxy therefore gets its connection without waiting for
        // a looper.
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // A minimal client built on BaseSotiBinderServiceProxy. It finds the package by service
        // type and converts the connected binder to the AIDL interface.
        final class EnterpriseClient extends BaseSotiBinderServiceProxy<IEnterpriseService> {
            EnterpriseClient() {
                super(app, "SotiEnterpriseService", BaseSotiBinderServiceProxy.MDM_CLASS_PATH_BASE);
            }

            IEnterpriseService connect() throws RemoteException {
                return (IEnterpriseService) getRemoteService(this);
            }

            @Override
            protected Optional<String> getServicePackageName() {
                // Resolves the installed package that offers the enterprise service type. The
                // assertion just below checks that this lookup finds the agent's own service
                // component.
                return SotiApiPackageUtil.getInstalledServicePackageName(getContext(), SotiApiServiceType.SERVICE_TYPE_ENTERPRISE);
            }

            @Override
            protected IEnterpriseService getFromBinder(final IBinder service) {
                return IEnterpriseService.Stub.asInterface(service);
            }
        }
        final EnterpriseClient proxy = new EnterpriseClient();
        assertEquals(component, SotiApiPackageUtil.getInstalledServiceComponentName(app, SotiApiServiceType.SERVICE_TYPE_ENTERPRISE).get());
        final IEnterpriseService remote = proxy.connect();
        assertNotNull(remote);
        assertFalse(remote.isAdminEnabled());
        // Releases the binding the proxy made in getRemoteService.
        proxy.releaseService();
    }

    @Test
    public void callerWithoutThePermissionIsRefused() {
        // Withdraws the permission from the same pid and uid that partnerWithPermission set up.
        // Reading and changing calls alike must then throw SecurityException.
        shadowOf(app).denyPermissions(Callers.PID, Callers.UID, Callers.MDM_PERMISSION);
        assertThrows(SecurityException.class, () -> service.listCertificates());
        assertThrows(SecurityException.class, () -> service.setAdminEnabled(true));
    }
}
