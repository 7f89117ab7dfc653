/*
 * Lists Android releases in ascending API level, each with its level and a version label. Two
 * alias constants copy the values of earlier constants.
 */
package net.quaritor.mobicontrol.commons;

/**
 * Android platform versions with their API levels.
 *
 * <p>Usage example:
 * <pre>{@code
 * if (Build.VERSION.SDK_INT >= AndroidVersionInfo.Q.getApiLevel()) { ... }
 * }</pre>
 *
 * @see android.os.Build.VERSION_CODES
 */
@SuppressWarnings({"checkstyle:javadocvariable", "squid:S1192", "squid:S3430"})
public enum AndroidVersionInfo {
    // Ordinals follow declaration order, so MIN_SUPPORTED and MAX_SUPPORTED come after Q. Compare
    // versions by getApiLevel, not by compareTo or ordinal.
    BASE(1, "Android 1.0"),
    BASE_1_1(2, "Android 1.1"),
    CUPCAKE(3, "Android 1.5"),
    DONUT(4, "Android 1.6"),
    ECLAIR(5, "Android 2.0"),
    ECLAIR_0_1(6, "Android 2.0.1"),
    ECLAIR_MR1(7, "Android 2.1.x"),
    FROYO(8, "Android 2.2.x"),
    GINGERBREAD(9, "Android 2.3.2, 2.3.1, 2.3"),
    GINGERBREAD_MR1(10, "Android 2.3.4, 2.3.3"),
    HONEYCOMB(11, "Android 3.0.x"),
    HONEYCOMB_MR1(12, "Android 3.1.x"),
    HONEYCOMB_MR2(13, "Android 3.2"),
    ICE_CREAM_SANDWICH(14, "Android 4.0, 4.0.1, 4.0.2"),
    ICE_CREAM_SANDWICH_MR1(15, "Android 4.0.3, 4.0.4"),
    JELLY_BEAN(16, "Android 4.1, 4.1.1"),
    JELLY_BEAN_MR1(17, "Android 4.2, 4.2.2"),
    JELLY_BEAN_MR2(18, "Android 4.3"),
    KITKAT(19, "Android 4.4"),
    KITKAT_WATCH(20, "Android 4.4W"),
    LOLLIPOP(21, "Android 5.0"),
    LOLLIPOP_MR1(22, "Android 5.1"),
    MARSHMALLOW(23, "Android 6.0"),
    NOUGAT(24, "Android 7.0"),
    NOUGAT_MR1(25, "Android 7.1, 7.1.1, 7.1.2"),
    OREO(26, "Android 8.0"),
    OREO_MR1(27, "Android 8.1"),
    PIE(28, "Android 9.0"),
    Q(29, "Android 10.0"),
    MIN_SUPPORTED(ICE_CREAM_SANDWICH_MR1),
    MAX_SUPPORTED(Q);

    // Set once in a constructor, so each constant's values never change.
    private final int apiLevel;
    private final String platformVersion;
    AndroidVersionInfo(final int apiLevel, final String platformVersion) {
        this.apiLevel = apiLevel;
        this.platformVersion = platformVersion;
    }
    // Copies the level and label from another constant. MIN_SUPPORTED gets 15 and MAX_SUPPORTED
    // gets 29, yet each is still a separate constant, so MIN_SUPPORTED != ICE_CREAM_SANDWICH_MR1.
    // The copied constant must be declared earlier, because Java rejects a forward reference here.
    AndroidVersionInfo(final AndroidVersionInfo versionInfo) {
        this.apiLevel = versionInfo.getApiLevel();
        this.platformVersion = versionInfo.getPlatformVersion();
    }

    public int getApiLevel() {
        return apiLevel;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }
}
