package net.quaritor.mobicontrol.enterprise.appcontrol.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The agent's own settings for the settings screens it guards: whether a user may install a
 * certificate from outside the agent and reset the credential store. Both are allowed until the
 * agent restricts them.
 */
public final class SettingsUIRestrictionPrefs {
    private static final String PREFS_NAME = "settings_ui_restrictions";
    private static final String KEY_ALLOW_EXTERNAL_CERTIFICATE_INSTALL = "allowExternalCertificateInstall";
    private static final String KEY_ALLOW_CREDENTIALS_STORE_RESET = "allowCredentialsStoreReset";

    private final SharedPreferences preferences;

    private SettingsUIRestrictionPrefs(final Context context) {
        // The application context keeps the prefs from holding on to an activity. Every instance
        // reads the same file, so a new instance per call sees the same values.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SettingsUIRestrictionPrefs getInstance(final Context context) {
        return new SettingsUIRestrictionPrefs(context);
    }

    public boolean isAllowedExternalCertificateInstall() {
        // A missing key reads as true, so the action is allowed until a setter stores false.
        return preferences.getBoolean(KEY_ALLOW_EXTERNAL_CERTIFICATE_INSTALL, true);
    }

    public boolean isAllowedCredentialsStoreReset() {
        return preferences.getBoolean(KEY_ALLOW_CREDENTIALS_STORE_RESET, true);
    }

    public void setAllowExternalCertificateInstall(final boolean allow) {
        // apply writes to disk in the background. Reads through any instance see the new value at
        // once.
        preferences.edit().putBoolean(KEY_ALLOW_EXTERNAL_CERTIFICATE_INSTALL, allow).apply();
    }

    public void setAllowCredentialsStoreReset(final boolean allow) {
        preferences.edit().putBoolean(KEY_ALLOW_CREDENTIALS_STORE_RESET, allow).apply();
    }
}
