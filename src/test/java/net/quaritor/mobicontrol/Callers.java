package net.quaritor.mobicontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.robolectric.shadows.ShadowBinder;

/**
 * Sets up the app that calls the agent through Binder, by the caller check's own rules: a partner
 * package at its own uid, holding the enterprise permission or signed with the platform's key.
 */
public final class Callers {
    public static final String MDM_PERMISSION = ApiPermissions.MDM_USE_ENTERPRISE_MNGT;
    public static final String PARTNER = "net.quaritor.testandroidapi";
    /**
     * Permissions are granted per PID and UID pair, so these two must match the grants.
     */
    public static final int UID = 10123;
    public static final int PID = 4321;
    /**
     * AndroidPlusServiceTest signs a non-partner package with the same key string, so in that test
     * only the package name differs.
     */
    private static final Signature PLATFORM_KEY = new Signature("0a0b0c0d");

    private Callers() {
    }

    /** The next Binder calls come from packageName at UID, signed with the given key. */
    public static void callFrom(final Application app, final String packageName, final Signature key) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[] {key};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.uid = UID;
        // Installing the package and mapping UID to it lets a lookup by calling uid find the
        // package name and its signatures.
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(UID, packageName);
        // Every Binder call made after this appears to come from UID and PID, until the next
        // callFrom.
        ShadowBinder.setCallingUid(UID);
        ShadowBinder.setCallingPid(PID);
    }

    /** A partner package that holds the enterprise permission. */
    public static void partnerWithPermission(final Application app) {
        // This key is not PLATFORM_KEY, so only the permission granted below admits the caller.
        callFrom(app, PARTNER, new Signature("01020304"));
        shadowOf(app).grantPermissions(PID, UID, MDM_PERMISSION);
    }

    /** A partner package signed with the same key as the "android" package. */
    public static void platformSignedPartner(final Application app) {
        final PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.signatures = new Signature[] {PLATFORM_KEY};
        // The "android" package must be installed, so its signatures are there to compare against.
        shadowOf(app.getPackageManager()).installPackage(platform);
        // The partner is signed with the same key as "android".
        callFrom(app, PARTNER, PLATFORM_KEY);
    }
}
