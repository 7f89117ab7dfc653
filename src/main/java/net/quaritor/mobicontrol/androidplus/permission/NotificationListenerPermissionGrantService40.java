package net.quaritor.mobicontrol.androidplus.permission;

import android.content.ComponentName;

/**
 * Default implementation for Android versions before JELLY_BEAN_MR2, which do not have Notification Listener functionality
 */
public class NotificationListenerPermissionGrantService40 implements NotificationListenerPermissionGrantManager {
    /**
     * Every operation reports false, so callers see grant and revoke as failed and the permission
     * as never held.
     */
    @Override
    public boolean grantNotificationListenerPermission(ComponentName target) {
        return false;
    }

    @Override
    public boolean revokeNotificationListenerPermission(ComponentName target) {
        return false;
    }

    @Override
    public boolean checkNotificationListenerPermission(ComponentName target) {
        return false;
    }
}
