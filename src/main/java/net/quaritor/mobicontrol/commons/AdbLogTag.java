/*
 * Hands out java.util.logging loggers named after a fixed set of service tags. The logging handler
 * is set up once, when the class loads. Each known tag gets its level set only the first time it
 * is asked for.
 */
package net.quaritor.mobicontrol.commons;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class AdbLogTag {
    /**
     * Maps each known tag to whether its level has been set yet. Only keys put here count as known
     * tags.
     */
    private static Map<String, Boolean> tagInitStatus = new ConcurrentHashMap<>(5);
    public static final String TAG = "soti-mdm-service";
    public static final String TAG_RC = "soti-rc-service";
    public static final String TAG_AP = "soti-androidplus-mdm-service";
    public static final String TAG_OEM ="soti-oem-service";
    public static final String TAG_LG ="soti-lg-service";
    public static final String TAG_MOTOROLAMX = "soti-proxy-motorola";
    private AdbLogTag() {}

    static {
        // register JDK log handler with android one
        AndroidLoggingHandler.reset(new AndroidLoggingHandler());
        tagInitStatus.put(TAG, false);
        tagInitStatus.put(TAG_RC, false);
        tagInitStatus.put(TAG_AP, false);
        tagInitStatus.put(TAG_OEM, false);
        tagInitStatus.put(TAG_LG, false);
    }

    /**
     * A tag not in the map falls back to TAG. TAG_MOTOROLAMX is never added, so it resolves to TAG
     * as well. The level becomes FINEST for a debuggable app and INFO otherwise, and is decided by
     * the context passed on that tag's first call. Later calls leave the level as it is.
     */
    public synchronized static Logger getLogger(final Context context, final String tag) {
        Logger logger;
        final String newTag;
        if (tagInitStatus.containsKey(tag)) {
            newTag = tag;
        } else {
            newTag = TAG;
        }
        logger = Logger.getLogger(newTag);
        if (!tagInitStatus.get(newTag)) {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                logger.setLevel(Level.FINEST);
            } else {
                logger.setLevel(Level.INFO);
            }
            tagInitStatus.put(newTag, true);
        }
        return logger;
    }
}
