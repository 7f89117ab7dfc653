/*
 * Chooses a notification listener permission manager by the running SDK level and hands it the
 * stored Context. Each get call builds a fresh manager.
 */
package net.quaritor.mobicontrol.androidplus.permission;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

/**
 * Provides proper implementation for Notification Listener permission manager, based on Android OS version
 */
public class SotiNotificationListenerPermissionGrantManagerProvider implements Provider<NotificationListenerPermissionGrantManager> {

    private final Context context;

    public SotiNotificationListenerPermissionGrantManagerProvider(Context context) {
        this.context = context;
    }

    @Override
    public NotificationListenerPermissionGrantManager get() {
        // Checks run from newest to oldest, so the first threshold the device meets wins: at or
        // above OREO_MR1 the NotificationManager API is used, from JELLY_BEAN_MR2 up to that the
        // secure settings list is edited, and below it a manager that returns false for every
        // call.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.OREO_MR1.getApiLevel()) {
            return new NotificationManagerPermissionGrantManager(context);
        } else if (Build.VERSION.SDK_INT >= AndroidVersionInfo.JELLY_BEAN_MR2.getApiLevel()) {
            return new SettingsNotificationListenerPermissionGrantManager(context);
        } else {
            return new NotificationListenerPermissionGrantService40();
        }
    }
}
