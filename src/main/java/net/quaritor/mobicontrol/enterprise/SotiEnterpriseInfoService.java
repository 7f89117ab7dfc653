/*
 * Bound service that answers queries about its own package: a version string, the package name, a
 * SHA-256 digest built from the APK's metadata and signing signature, the installer, whether the
 * package is platform-signed, and a supported API-level range. Each answer is read from the
 * PackageManager or the service's own context when asked, so the only state kept is the single
 * binder. Lookup failures are logged and replaced by fallback values (an empty string, null or
 * false) instead of reaching the client.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;

import com.google.common.primitives.Ints;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedList;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.commons.CertificateUtils;
import net.quaritor.mobicontrol.commons.SotiSignatureUtils;

/**
 * Information service reporting version, identity and signature details of this package.
 */
public class SotiEnterpriseInfoService extends Service {
    /**
     * Local processing buffer size.
     */
    private static final int LOCAL_BUFFER_SIZE = 256;

    /**
     * Created once with the service and returned to every client that binds.
     */
    private final IBinder serviceVersionStub = new ServiceVersionBinder();

    /*
     * (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return serviceVersionStub;
    }

    /**
     * Calculates a digest for the file and signature provided.
     *
     * @param apkFile         APK file to digest.
     * @param platformSignature Signature to digest.
     * @return Digest based on the input file and signature.
     */
    private static String createFileDigest(final File apkFile, final Signature platformSignature) throws IOException {
        try {
            // The initial capacity is only a starting size; the stream grows if the path makes the
            // record longer.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(LOCAL_BUFFER_SIZE);
            final DataOutputStream dos = new DataOutputStream(baos);

            // The signature contributes only its 4-byte hash code, and the record uses file
            // metadata rather than the APK's bytes, so the digest changes when the signature hash,
            // modification time, length or path changes.
            dos.writeInt(platformSignature.hashCode());
            dos.writeChar(';');

            dos.writeLong(apkFile.lastModified());
            dos.writeChar(';');

            dos.writeLong(apkFile.length());
            dos.writeChar(';');

            // writeUTF writes a 2-byte length and then modified UTF-8, so a path that encodes to
            // more than 65535 bytes throws UTFDataFormatException, an IOException that is passed
            // to the caller.
            dos.writeUTF(apkFile.getAbsolutePath());

            // Closing flushes the DataOutputStream into the byte array before toByteArray reads
            // it.
            dos.close();

            final MessageDigest sha256msgDigest = MessageDigest.getInstance("SHA-256");
            // SHA-256 gives 32 bytes, which are converted to a hex string for the caller.
            return CertificateUtils.bytesToHexString(sha256msgDigest.digest(baos.toByteArray()));
        } catch (NoSuchAlgorithmException ex) {
            // The checked lookup failure is wrapped so callers handle a single exception type.
            throw new IOException("Failed to create digest", ex);
        } catch (UnsupportedEncodingException ex) {
            throw new IOException("Unsupported Encoding", ex);
        }
    }

    private class ServiceVersionBinder extends IEnterpriseServiceVersion.Stub {

        @Override
        public String getVersionInfo() {
            String strVersion;
            try {
                final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);

                final StringBuilder sb = new StringBuilder();
                sb.append(info.versionName);
                sb.append('.');
                // For example, versionName "5.1" with versionCode 1203 gives "5.1.1203", or
                // "5.1.1203 [Debug]" for a debuggable build.
                sb.append(info.versionCode);

                // If we're debugging, append a note
                if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                    sb.append(" [Debug]");
                }

                strVersion = sb.toString();
            } catch (PackageManager.NameNotFoundException ex) {
                Slog.e("soti-mdm-service", String.format("[%s][getVersionInfo] Version look-up failed, err=%s", getClass(), ex));
                // An empty string rather than null tells the client that the lookup failed.
                strVersion = "";
            }

            return strVersion;
        }

        @Override
        public String getServiceBundleID() throws RemoteException {
            return getPackageName();
        }

        @Override
        public String getServiceApkDigest() throws RemoteException {
            // getPackageCodePath gives the path of this package's APK, whose metadata goes into
            // the digest.
            final String srcPath = getPackageCodePath();

            // Get the package signature
            String digest = null;
            PackageManager pm = getPackageManager();
            try {
                PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                // Only the first signature in the array is used.
                digest = SotiEnterpriseInfoService.createFileDigest(new File(srcPath), packageInfo.signatures[0]);
            } catch (Exception e) {
                // Any exception, including an IOException from createFileDigest, is logged at
                // debug level and the client receives null.
                Slog.d("soti-mdm-service", String.format("[%s][getServiceApkDigest] %s: %s", this.getClass(), "Exception", e));
            }
            return digest;
        }

        @Override
        public String getInstallerIdentifier() throws RemoteException {
            // PackageManager returns null when no installer is recorded for the package, and that
            // null is passed to the client.
            return getPackageManager().getInstallerPackageName(getPackageName());
        }

        @Override
        public boolean validatePlatformSignature() {
            boolean sigValid;
            try {
                final PackageManager pm = getPackageManager();
                final PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                // The package's own PackageInfo is passed in, so the check is on this service's
                // package and not on the binder caller.
                sigValid = SotiSignatureUtils.isCallerPlatformSigned(SotiEnterpriseInfoService.this, packageInfo);
            } catch (PackageManager.NameNotFoundException ex) {
                Slog.w("soti-mdm-service", String.format("[%s][validatePlatformSignature] Platform match look-up failed, err=%s", getClass(), ex));
                // A failed package lookup is reported as an invalid signature.
                sigValid = false;
            }

            return sigValid;
        }

        @Override
        public int[] getCompatibleAndroidVersions() {
            final Collection<Integer> c = new LinkedList<>();
            // The bounds are inclusive: a minimum of 21 and a maximum of 25 give [21, 22, 23, 24,
            // 25], and a minimum above the maximum gives an empty array.
            for (int i = AndroidVersionInfo.MIN_SUPPORTED.getApiLevel(); i <= AndroidVersionInfo.MAX_SUPPORTED.getApiLevel(); i++) {
                c.add(i);
            }
            return Ints.toArray(c);
        }

        @Override
        public int getFrameworkSdkVersion() {
            // A fixed level is returned whatever the device actually runs.
            return AndroidVersionInfo.LOLLIPOP_MR1.getApiLevel();
        }
    }
}
