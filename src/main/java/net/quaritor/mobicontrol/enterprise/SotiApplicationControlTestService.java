/*
 * Handles intents in a debug build only, to query or change an app's launch status and two
 * settings restrictions. onHandleIntent drops a null intent, and any intent when
 * SotiApiPackageUtil.isDebugVersion is false, then routes by action. APP_STATUS builds a target
 * name from the "app", "cls" and "inner" extras and either logs the current status or sets launch
 * enabled. SYSTEM_CONFIG writes the credentials-reset and certificate-install flags into
 * SettingsUIRestrictionPrefs. IntentService delivers intents one at a time on its worker thread.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.enterprise.appcontrol.ApplicationManagerFactory;
import net.quaritor.mobicontrol.enterprise.appcontrol.settings.SettingsUIRestrictionPrefs;

public final class SotiApplicationControlTestService extends IntentService {

    public static final String ACTION_APP_STATUS = "net.quaritor.mobicontrol.enterprise.appcontrol.action.APP_STATUS";
    public static final String ACTION_SYSTEM_CONFIG = "net.quaritor.mobicontrol.enterprise.appcontrol.action.SYSTEM_CONFIG";

    /**
     * Extra keys read from the incoming intent. "cls" and "inner" only change the target name;
     * "status" selects between query and update.
     */
    public static final String EXTRA_PARAM_APP = "app";
    public static final String EXTRA_PARAM_COMPONENT_CLASS = "cls";
    public static final String EXTRA_PARAM_COMPONENT_INNER_CLASS = "inner";
    public static final String EXTRA_PARAM_STATUS = "status";
    public static final String EXTRA_PARAM_ALLOW_INSTALL_CERTIFICATE = "allow-cert-install";
    public static final String EXTRA_PARAM_ALLOW_CREDENTIALS_RESET = "allow-keystore-reset";

    public SotiApplicationControlTestService() {
        super("SotiApplicationControlTestService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        if (!SotiApiPackageUtil.isDebugVersion(getApplicationContext())) {
            return;
        }
        if (ACTION_APP_STATUS.equals(intent.getAction()) && intent.hasExtra(EXTRA_PARAM_APP)) {
            final String appPackage = intent.getStringExtra(EXTRA_PARAM_APP);
            if (!TextUtils.isEmpty(appPackage)) {
                // Applies the class name first and the inner class second, so the result reads
                // package/class$inner. For example, app "com.example", cls ".Main" and inner "Sub"
                // give "com.example/.Main$Sub". A missing status becomes -1, which means query
                // only.
                doHandleApplicationIntent(insertInnerClassIfNecessary(intent, insertClassNameIfNecessary(intent, appPackage)), intent.getIntExtra(EXTRA_PARAM_STATUS, -1));
            }
        } else if (ACTION_SYSTEM_CONFIG.equals(intent.getAction())) {
            doHandleSystemIntent(intent);
        }
    }

    private void doHandleSystemIntent(final Intent intent) {
        if (intent.hasExtra(EXTRA_PARAM_ALLOW_CREDENTIALS_RESET)) {
            // getIntExtra falls back to 1 when the value is not an int. A stored string "0"
            // therefore still allows the action, while an int 0 disallows it.
            final boolean allow = intent.getIntExtra(EXTRA_PARAM_ALLOW_CREDENTIALS_RESET, 1) == 1;
            SettingsUIRestrictionPrefs.getInstance(getApplicationContext()).setAllowCredentialsStoreReset(allow);
        }
        if (intent.hasExtra(EXTRA_PARAM_ALLOW_INSTALL_CERTIFICATE)) {
            // Same rule as above: an int 1, or any non-int value, allows the action.
            final boolean allow = intent.getIntExtra(EXTRA_PARAM_ALLOW_INSTALL_CERTIFICATE, 1) == 1;
            SettingsUIRestrictionPrefs.getInstance(getApplicationContext()).setAllowExternalCertificateInstall(allow);
        }
    }

    private void doHandleApplicationIntent(final String appPackage, final int status) {
        // When the factory returns null, the intent is silently ignored.
        final ApplicationManager applicationManager = ApplicationManagerFactory.getInstance(this);
        if (applicationManager != null) {
            // Status -1 means the intent carried no "status" extra, so the current status is only
            // logged.
            if (status == -1) {
                Log.i("soti-mdm-service", String.format("App status for app{%s}: %s", appPackage, applicationManager.getAppStatus(appPackage)));
            } else {
                final boolean enabled;
                final AppPropertyInfo.AppStatus appStatus = AppPropertyInfo.AppStatus.fromRaw(status);
                // Only ENABLED and DEFAULT allow launch. Any other status disables it.
                enabled = appStatus == AppPropertyInfo.AppStatus.ENABLED || appStatus == AppPropertyInfo.AppStatus.DEFAULT;
                applicationManager.setEnabledApplicationLaunch(appPackage, enabled);
                Log.i("soti-mdm-service", String.format("Updated app{%s} status=%s", appPackage, appStatus));
            }
        }
    }

    private String insertInnerClassIfNecessary(final Intent intent, final String name) {
        // The inner class is appended only when "cls" is also present. An "inner" extra on its own
        // is ignored.
        if (intent.hasExtra(EXTRA_PARAM_COMPONENT_CLASS) && intent.hasExtra(EXTRA_PARAM_COMPONENT_INNER_CLASS)) {
            return name + "$" + intent.getStringExtra(EXTRA_PARAM_COMPONENT_INNER_CLASS);
        }
        return name;
    }

    private String insertClassNameIfNecessary(final Intent intent, final String name) {
        if (intent.hasExtra(EXTRA_PARAM_COMPONENT_CLASS)) {
            final ComponentName component;
            // If the name already contains "/", only its package part is kept and the class is
            // replaced by the extra; a name that ends in "/" is the package part with its slash.
            if (name.contains("/")) {
                component = ComponentName.unflattenFromString(name);
                return (component != null ? component.getPackageName() : name.substring(0, name.indexOf('/')))
                        + "/" + intent.getStringExtra(EXTRA_PARAM_COMPONENT_CLASS);
            }
            // A plain package gets the class appended, for example "com.example" plus cls "Main"
            // gives "com.example/Main".
            return name + "/" + intent.getStringExtra(EXTRA_PARAM_COMPONENT_CLASS);
        }
        return name;
    }
}
