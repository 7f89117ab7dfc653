/*
 * Decides whether a caller package is accepted by combining two tests. The first looks up a
 * SHA-256 digest of the package's first signing certificate in SotiPartnerApps.TRUSTED_SIGNATURES.
 * The second applies only to names under SotiPartnerApps.TRUSTED_PACKAGES and asks for either a
 * granted caller permission or signatures that cover all of the "android" package's signatures.
 * isSignatureTrusted loads the caller's PackageInfo once and hands it to both the digest check and
 * the platform-signature check. Each helper logs lookup failures and caught exceptions and then
 * returns false, so callers get a plain boolean.
 */
package net.quaritor.mobicontrol.commons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class SotiSignatureUtils {
    private SotiSignatureUtils() {
    }

    /** Method to check if the Actor is a trusted by checking the signature and
     *  return true if the signature is valid and false otherwise. */
    static boolean isSignatureTrusted(Context context, String callerPermission, String packageName, int uid,
                    int pid) {
        // isSotiSigned is assigned on both paths of the try below, so its starting value never
        // reaches the return.
        boolean isSotiSigned = true;
        boolean isPlatformSigned = false;
        PackageInfo packageInfo = null;
        try {
            // packageInfo stays null when the package is missing, which later blocks the
            // platform-signature fallback.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            isSotiSigned = hasQualifiedReleaseSignature(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("acme-mdm-service",
                            String.format(">>> Package {%s} not found!, err=%s", packageName, e));
            isSotiSigned = false;
        }
        // The permission and platform-signature paths are open only to names under the partner
        // prefixes; any other package is accepted solely by its digest.
        if (isPartnerPackage(packageName)) {
            // A null or empty permission name skips the Context check entirely, so a partner
            // calling without one falls through to the signature comparison.
            isPlatformSigned = callerPermission != null
                            && callerPermission.length() > 0
                            && checkPermissionGranted(context, callerPermission, uid, pid);

            if (!isPlatformSigned) {
                isPlatformSigned = packageInfo != null && isCallerPlatformSigned(context, packageInfo);
            }
        }
        // Either test is enough; for example, a partner package whose digest is not listed but
        // which carries the platform signatures still returns true.
        return isSotiSigned || isPlatformSigned;
    }

    /**
     * Compares the caller's signatures with those of the "android" package, the framework itself,
     * so only apps signed with the platform key match.
     */
    public static boolean isCallerPlatformSigned(Context context, PackageInfo callerPackage) {
        try {
            PackageInfo systemSignedPackageInfo = context.getPackageManager()
                            .getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return signaturesMatch(callerPackage, systemSignedPackageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("acme-mdm-service", String.format(">>> Package {%s} not found!, err=%s", "android", e));
            return false;
        }
    }

    /**
     * Runs the same test as isCallerPlatformSigned but starts from a package name; a missing
     * caller or "android" package is logged and returns false.
     */
    public static boolean isPlatformSigned(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo callerPackage = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            PackageInfo systemSignedPackageInfo = packageManager
                            .getPackageInfo("android", PackageManager.GET_SIGNATURES);
            return signaturesMatch(callerPackage, systemSignedPackageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("acme-mdm-service", String.format(">>> Package not found!, err=%s", e));
            return false;
        }
    }

    /**
     * Only the first signature is digested, so extra signers of a package do not change this
     * result; a null signatures array throws inside computeSignatureDigest and the catch reports
     * false.
     */
    public static boolean hasQualifiedReleaseSignature(PackageInfo packageInfo) {
        try {
            String sha256signatureDigest = computeSignatureDigest(packageInfo, "SHA-256");
            return SotiPartnerApps.TRUSTED_SIGNATURES.contains(sha256signatureDigest);
        } catch (Exception e) {
            Log.e("acme-mdm-service", "Caller application is not Acme signed, err=" + e);
        }
        return false;
    }

    private static boolean checkPermissionGranted(Context context, String permission, int uid, int pid) {
        try {
            // Context.checkPermission takes pid before uid, the reverse of this method's parameter
            // order.
            return context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ex) {
            Log.w("acme-mdm-service", "Unexpected problem while checking permission, err=" + ex);
            return false;
        }
    }

    private static boolean isPartnerPackage(String packageName) {
        for (String trustedPkg : SotiPartnerApps.TRUSTED_PACKAGES) {
            // Matches the exact name or a dotted child: with an entry "com.example", both
            // "com.example" and "com.example.agent" match but "com.example2" does not.
            if (packageName.equals(trustedPkg) || packageName.startsWith(trustedPkg + ".")) {
                return true;
            }
        }
        return false;
    }

    private static boolean signaturesMatch(PackageInfo packageInfo, PackageInfo systemPackageInfo) {
        boolean match = false;
        try {
            // The sets drop duplicate certificates; a null signatures array makes Arrays.asList
            // throw, and the catch leaves match false.
            Set<Signature> packageSignatures = new HashSet<>(Arrays.asList(packageInfo.signatures));
            Set<Signature> systemSignatures = new HashSet<>(Arrays.asList(systemPackageInfo.signatures));
            match = containsAllSignatures(packageSignatures, systemSignatures);
        } catch (Exception ex) {
            Log.w("acme-mdm-service", String.format("Error checking signature match, err=%s", ex));
        }
        return match;
    }

    /** Check if package signatures contain all 'systemSignatures'. */
    private static boolean containsAllSignatures(Iterable<Signature> packageSignatures,
                    Collection<Signature> systemSignatures) {
        int size = systemSignatures.size();
        int counter = 0;

        // Each system signature is counted at most once because the package set holds no
        // duplicates. For example, system {A, B} against package {A, C} gives counter 1 of 2, so
        // the result is false, while package {A, B, C} gives 2 and true; extra package signatures
        // never lower the count.
        for (Signature signature : systemSignatures) {
            for (Signature packageSignature : packageSignatures) {
                if (signature.equals(packageSignature)) {
                    counter++;
                }
            }
        }
        return counter == size;
    }

    /**
     * Throws NoSuchAlgorithmException when the platform lacks the named algorithm; the digest
     * bytes go to CertificateUtils.bytesToHexString for the returned string.
     */
    private static String computeSignatureDigest(PackageInfo pkgInfo, String algo) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance(algo);
        if (pkgInfo.signatures.length > 0) {
            md.update(pkgInfo.signatures[0].toByteArray());
        } else {
            md.update("".getBytes());
        }
        return CertificateUtils.bytesToHexString(md.digest());
    }
}
