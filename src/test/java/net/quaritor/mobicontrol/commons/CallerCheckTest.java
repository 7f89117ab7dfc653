/*
 * Checks the admission rule of SotiApiPackageUtil.checkCallerPermission against callers set up
 * through the Callers helper and Robolectric's binder and permission shadows. Admission shows as
 * getLastCallerId returning Callers.PID, and refusal shows as a SecurityException. The tests admit
 * a partner package that holds the permission, and a package named under a partner's namespace
 * that holds it. They refuse a partner without the permission or the platform key, a name that
 * only contains the partner name, an unrelated package when only a null permission is asked, and a
 * uid with no package.
 */
package net.quaritor.mobicontrol.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;


import net.quaritor.mobicontrol.Callers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class CallerCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void partnerHoldingThePermissionIsAdmitted() {
        Callers.partnerWithPermission(app);
        SotiApiPackageUtil.checkCallerPermission(app, Callers.MDM_PERMISSION);
        assertEquals(Callers.PID, SotiApiPackageUtil.getLastCallerId());
    }

    @Test
    public void partnerWithoutPermissionOrPlatformKeyIsRefused() {
        // Unlike partnerWithPermission, nothing grants the permission here, so only the signature
        // could admit this caller.
        Callers.callFrom(app, Callers.PARTNER, new Signature("01020304"));
        assertThrows(SecurityException.class,
                () -> SotiApiPackageUtil.checkCallerPermission(app, Callers.MDM_PERMISSION));
    }

    @Test
    public void packageUnderAPartnersNameIsAdmitted() {
        // The permission is granted explicitly to the same pid and uid, so the package name is the
        // only thing that differs from the next test.
        Callers.callFrom(app, "net.quaritor.mobicontrol.fieldagent", new Signature("01020304"));
        shadowOf(app).grantPermissions(Callers.PID, Callers.UID, Callers.MDM_PERMISSION);
        SotiApiPackageUtil.checkCallerPermission(app, Callers.MDM_PERMISSION);
        assertEquals(Callers.PID, SotiApiPackageUtil.getLastCallerId());
    }

    @Test
    public void packageWhoseNameOnlyContainsAPartnersIsRefused() {
        // Puts another prefix in front of the partner name. The test expects a name that merely
        // contains a partner's name to be refused even though it holds the permission.
        Callers.callFrom(app, "com.example." + Callers.PARTNER, new Signature("01020304"));
        shadowOf(app).grantPermissions(Callers.PID, Callers.UID, Callers.MDM_PERMISSION);
        assertThrows(SecurityException.class,
                () -> SotiApiPackageUtil.checkCallerPermission(app, Callers.MDM_PERMISSION));
    }

    @Test
    public void platformSignedOtherPackageIsRefused() {
        Callers.platformSignedPartner(app);
        Callers.callFrom(app, "com.example.other", new Signature("0a0b0c0d"));
        // With a null permission to check, admission can rest only on who the caller is. A package
        // other than the partner, with a different signature, must be refused.
        assertThrows(SecurityException.class, () -> SotiApiPackageUtil.checkCallerPermission(app, null));
    }

    @Test
    public void uidWithoutPackageIsRefused() {
        // No package is registered for this uid, so the check cannot resolve a caller and must
        // refuse.
        ShadowBinder.setCallingUid(20999);
        assertThrows(SecurityException.class, () -> SotiApiPackageUtil.checkCallerPermission(app, null));
    }
}
