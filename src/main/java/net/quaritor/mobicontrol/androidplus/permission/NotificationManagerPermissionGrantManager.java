/*
 * Grants, revokes and checks notification listener access through the platform
 * NotificationManager. Each change is written with setNotificationListenerAccessGranted and then
 * confirmed by reading the state back, so the returned boolean reflects what the system reports
 * after the call.
 */
package net.quaritor.mobicontrol.androidplus.permission;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Notification Listener Permission Grant manager implementation based on the APIs
 * introduced in {@link NotificationManager#setNotificationListenerAccessGranted(ComponentName, boolean)}
 * This is used on Android OREO_MR1 and above
 */
class NotificationManagerPermissionGrantManager implements NotificationListenerPermissionGrantManager {

    /**
     * Looked up once in the constructor and shared by all three operations.
     */
    private NotificationManager notificationManager;

    NotificationManagerPermissionGrantManager(final Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public boolean grantNotificationListenerPermission(ComponentName target) {
        notificationManager.setNotificationListenerAccessGranted(target, true);

        return checkNotificationListenerPermission(target);
    }

    @Override
    public boolean revokeNotificationListenerPermission(ComponentName target) {
        notificationManager.setNotificationListenerAccessGranted(target, false);

        // Negated because a revoke succeeds when the target no longer has access.
        return !checkNotificationListenerPermission(target);
    }

    @Override
    public boolean checkNotificationListenerPermission(ComponentName target) {
        return notificationManager.isNotificationListenerAccessGranted(target);
    }
}
