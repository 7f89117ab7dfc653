package net.quaritor.mobicontrol.androidplus.permission;

import android.content.ComponentName;

/**
 * Manager for controlling Notification Listener Permission.
 */
public interface NotificationListenerPermissionGrantManager {

    /**
     * Grants the Notification Listener Permission to a particular service.
     *
     * @param target - the target service
     * @return - true if the permission granted successfully
     */
    boolean grantNotificationListenerPermission(ComponentName target);

    /**
     * Revokes the Notification Listener Permission from a particular service.
     * @param target - the target service
     * @return - true if the permission revoked successfully
     */
    boolean revokeNotificationListenerPermission(ComponentName target);

    /**
     * Checks the Notification Listener Permission Grant state for a particular service.
     * @param target - the target service
     * @return - true if the permission is enabled
     */
    boolean checkNotificationListenerPermission(ComponentName target);
}
