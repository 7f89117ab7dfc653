/*
 * Reads the package name out of an APK file without installing it. A fresh AssetManager is pointed
 * at the file through its addAssetPath method, found by reflection, and the AndroidManifest.xml
 * under the returned cookie is scanned for the manifest element's package attribute. Every failure
 * is logged and yields null, and both the asset manager and the XML parser are closed on each
 * path.
 */
package net.quaritor.mobicontrol.commons.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.util.Slog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ApkFileParser {
    private ApkFileParser() {
    }

    public static String getPackageNameFromApk(Context context, String apkFile) {
        String packageName = null;
        // An asset manager of its own, closed after the read, so the app's resources stay as they are.
        final AssetManager assetManager = new AssetManager();
        try {
            packageName = getPackageNameFromPath(apkFile, assetManager);
        } catch (Exception ex) {
            Slog.e("acme-mdm-service", "Failed to parse package from APK, err=" + ex);
        } finally {
            assetManager.close();
        }
        return packageName;
    }

    private static String getPackageNameFromPath(String apkFile, AssetManager assetManager)
                    throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method addAssetPath = assetManager.getClass().getDeclaredMethod("addAssetPath", String.class);
        // Only a positive cookie leads to the manifest read, and 0 or less returns null; a null
        // return would throw on unboxing, which getPackageNameFromApk catches and turns into null.
        Integer cookie = (Integer) addAssetPath.invoke(assetManager, apkFile);
        if (cookie > 0) {
            return readManifestPackage(cookie, assetManager);
        }
        return null;
    }

    @SuppressWarnings("squid:S1166")
    private static String readManifestPackage(int cookie, AssetManager assetManager) {
        XmlResourceParser manifestReader = null;
        try {
            manifestReader = assetManager.openXmlResourceParser(cookie, "AndroidManifest.xml");
            int type;
            // The first manifest start tag decides the result; getAttributeValue gives null when
            // that tag has no package attribute, and a document without such a tag ends the loop
            // and returns null.
            while ((type = manifestReader.next()) != XmlResourceParser.END_DOCUMENT) {
                if (type == XmlResourceParser.START_TAG && "manifest".equals(manifestReader.getName())) {
                    return manifestReader.getAttributeValue(null, "package");
                }
            }
        } catch (Exception ex) {
            Slog.e("acme-mdm-service", String.format("Cannot parse manifest for provided apk, err=%s", ex));
        } finally {
            if (manifestReader != null) {
                manifestReader.close();
            }
        }
        return null;
    }
}
