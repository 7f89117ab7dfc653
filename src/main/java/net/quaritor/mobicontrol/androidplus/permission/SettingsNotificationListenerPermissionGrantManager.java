package net.quaritor.mobicontrol.androidplus.permission;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;

import java.util.HashSet;
import java.util.Set;

/**
 * This class is responsible for managing Notification Listener Permission programmatically for devices running
 * Android versions from JELLY_BEAN_MR2 up to, but not including, OREO_MR1
 */
@SuppressWarnings("all")
class SettingsNotificationListenerPermissionGrantManager implements NotificationListenerPermissionGrantManager {
    private final Context context;

    SettingsNotificationListenerPermissionGrantManager(final Context context) {
        this.context = context;
    }

    /**
     * Grants the Notification Listener permission to the target, by making a note to the settings state
     *
     * @return true if the permission granted successfully, false otherwise
     */
    @Override
    public boolean grantNotificationListenerPermission(ComponentName target) {
        Log.d("soti-mdm-service", String.format("[NotificationListenerPermissionGrantService43][grantNotificationListenerPermission] " +
                                                    "Checking Notification Listener permission for target: %s", target));

        // The whole setting is read, the target added, and the full list written back. Granting a
        // target already listed leaves the set unchanged but still rewrites the setting.
        Set<ComponentName> enabledListeners = loadEnabledListeners();
        enabledListeners.add(target);

        return saveEnabledListeners(enabledListeners);
    }

    /**
     * Revokes the Notification Listener permission to the target, by removing a note to the settings state
     *
     * @return true if the permission revoked successfully
     */
    @Override
    public boolean revokeNotificationListenerPermission(ComponentName target) {
        Log.d("soti-mdm-service", String.format("[NotificationListenerPermissionGrantService43][revokeNotificationListenerPermission] " +
                                                    "Revoke Notification Listener permission for target: %s requested", target));

        Set<ComponentName> enabledListeners = loadEnabledListeners();
        // Removing a target that is not listed counts as success and nothing is written. The
        // setting is rewritten only when an entry was actually removed.
        return !enabledListeners.remove(target) || saveEnabledListeners(enabledListeners);
    }

    /**
     * Checks if the Listener has Notification Listener permission by checking settings state
     *
     * @return true if the permission has been granted, false otherwise
     */
    @Override
    public boolean checkNotificationListenerPermission(ComponentName target) {
        Log.d("soti-mdm-service", String.format("[NotificationListenerPermissionGrantService43][checkNotificationListenerPermission] " +
                                                    "Checking Notification Listener permission for target: %s", target));

        Set<ComponentName> enabledListeners = loadEnabledListeners();
        // Matching uses ComponentName equality, so both package and class name must match.
        for (ComponentName item : enabledListeners) {
            if (item.equals(target)) {
                return true;
            }
        }
        return false;
    }

    private Set<ComponentName> loadEnabledListeners() {
        Set<ComponentName> listeners = new HashSet<>();
        ContentResolver contentResolver = context.getContentResolver();
        // The setting holds flattened component names separated by ':'. A missing or empty value
        // yields an empty set.
        String settingsValue = Settings.Secure.getString(contentResolver, "enabled_notification_listeners");
        if (!TextUtils.isEmpty(settingsValue)) {
            for (String item : settingsValue.split(":")) {
                listeners.add(ComponentName.unflattenFromString(item));
            }
        }
        return listeners;
    }

    private boolean saveEnabledListeners(Set<ComponentName> enabledListeners) {
        // The order in the written value follows HashSet iteration, so it can differ from the
        // order that was read. An empty set writes an empty string.
        String settingsValue = Joiner.on(":").join(Collections2.transform(enabledListeners,
                                                                          new Function<ComponentName, String>() {
                                                                              @Override
                                                                              public String apply(ComponentName input) {
                                                                                  return flattenComponent(input);
                                                                              }

                                                                              public String flattenComponent(ComponentName input) {
                                                                                  return input.flattenToString();
                                                                              }
                                                                          }));
        // The result is whatever Settings.Secure.putString reports. Writing a secure setting needs
        // a system-level permission held by the caller.
        return Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", settingsValue);
    }
}
