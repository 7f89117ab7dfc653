/*
 * Binds the version-information service and checks the fixed identity values it reports. It also
 * checks that the APK digest and platform-signature validation depend on signatures held in
 * Robolectric's package manager. Only the second test changes those signatures, installing the
 * same Signature on the app's own package and on the package named "android".
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import net.quaritor.mobicontrol.Agent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SotiEnterpriseInfoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private IEnterpriseServiceVersion bind() {
        return IEnterpriseServiceVersion.Stub.asInterface(Agent.bind(SotiEnterpriseInfoService.class));
    }

    @Test
    public void versionIdentityAndCompatibleVersions() throws Exception {
        final IEnterpriseServiceVersion service = bind();
        assertEquals("1.18.2.101.118020101", service.getVersionInfo());
        assertEquals("net.quaritor.mobicontrol.enterprise", service.getServiceBundleID());
        assertNull(service.getInstallerIdentifier());
        assertEquals(22, service.getFrameworkSdkVersion());
        final int[] versions = service.getCompatibleAndroidVersions();
        // Only the count and the first and last entries are checked, not the values between them.
        assertEquals(15, versions.length);
        assertEquals(15, versions[0]);
        assertEquals(29, versions[14]);
    }

    @Test
    public void digestAndPlatformSignatureFollowTheSigningKey() throws Exception {
        final IEnterpriseServiceVersion service = bind();
        // Before any signature is set on the app's package, the digest is null and validation
        // answers false.
        assertNull(service.getServiceApkDigest());
        assertFalse(service.validatePlatformSignature());

        final Signature key = new Signature("0a0b0c0d");
        // Gives the app's own package the key by changing the package info the shadow package
        // manager holds.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {key};
        final PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        // The package "android" gets the same Signature object, so the app's signature and the
        // platform's match.
        platform.signatures = new Signature[] {key};
        shadowOf(app.getPackageManager()).installPackage(platform);

        // The digest is checked only by its length, 64 characters.
        assertEquals(64, service.getServiceApkDigest().length());
        assertTrue(service.validatePlatformSignature());
    }
}
