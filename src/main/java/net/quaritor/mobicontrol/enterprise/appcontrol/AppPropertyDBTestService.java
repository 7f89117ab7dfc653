/*
 * Handles debug-only intents that add, update or print an app property row, running on the
 * IntentService worker thread so database calls stay off the main thread. onHandleIntent picks a
 * handler by action: add builds a new AppPropertyInfo from extras and inserts it; update loads the
 * stored record, turns the extras that differ into ContentValues and writes them back; print logs
 * the stored record. Nothing is done unless the build reports itself as a debug version. Any
 * exception is caught and logged, so a bad request never stops the service.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBHelper;
import net.quaritor.mobicontrol.enterprise.appcontrol.database.AppPropertyDBUtils;

/**
 * An IntentService, using the IntentService to perform database request in the background.
 */
public final class AppPropertyDBTestService extends IntentService {
    /**
     * Extra keys: package name, raw status code, and the install and uninstall permission flags.
     */
    private static final String EXTRA_PARAM_RECORD_PACKAGE = "app";
    private static final String EXTRA_PARAM_RECORD_STATUS = "status";
    private static final String EXTRA_PARAM_RECORD_INSTALL = "install";
    private static final String EXTRA_PARAM_RECORD_UNINSTALL = "uninstall";

    /**
     * Only these three actions are acted on; any other action is silently ignored.
     */
    private static final String ACTION_ADD_RECORD = "net.quaritor.mobicontrol.enterprise.appcontrol.action.ADD_RECORD";
    private static final String ACTION_UPDATE_RECORD = "net.quaritor.mobicontrol.enterprise.appcontrol.action.UPDATE_RECORD";
    private static final String ACTION_PRINT_RECORD = "net.quaritor.mobicontrol.enterprise.appcontrol.action.PRINT_RECORD";


    public AppPropertyDBTestService() {
        super("AppPropertyDBTestService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        // A null intent or a non-debug build makes the whole request a no-op.
        if (intent != null && SotiApiPackageUtil.isDebugVersion(getApplicationContext())) {
            final String action = intent.getAction();

            // Catches everything, including the IllegalArgumentException that AppStatus.fromRaw
            // throws for a status code outside 0 to 3.
            try {
                // Without the package extra, doHandleAddIntent returns null and nothing is
                // inserted.
                if (ACTION_ADD_RECORD.equals(action)) {
                    final AppPropertyInfo record = doHandleAddIntent(intent);
                    if (null != record) {
                        AppPropertyDBUtils.insertNewRecord(getApplicationContext(), record);
                    }
                } else if (ACTION_UPDATE_RECORD.equals(action)) {
                    final String pkg = intent.getStringExtra(EXTRA_PARAM_RECORD_PACKAGE);
                    // An update needs an existing row; if the package has none, the request does
                    // nothing.
                    final AppPropertyInfo record = AppPropertyDBUtils.getPersistentAppProperty(getApplicationContext(), pkg);
                    if (null != record) {
                        // A null result means no column changed, so the database write is skipped.
                        final ContentValues cv = doHandleUpdateIntent(intent, record);
                        if (null != cv) {
                            AppPropertyDBUtils.updateExistingRecord(getApplicationContext(), record, cv);
                        }
                    }
                } else if (ACTION_PRINT_RECORD.equals(action)) {
                    doHandlePrintIntent(intent);
                }
            } catch (final Exception e) {
                Log.e("soti-mdm-service", "[AppPropertyDBTestService][onHandleIntent] Err=" + e);
            }
        }
    }

    private void doHandlePrintIntent(final Intent intent) {
        if (intent.hasExtra(EXTRA_PARAM_RECORD_PACKAGE)) {
            final String pkg = intent.getStringExtra(EXTRA_PARAM_RECORD_PACKAGE);
            Log.i("soti-mdm-service", "[AppPropertyDBTestService] AppProperty: " + AppPropertyDBUtils.getPersistentAppProperty(getApplicationContext(), pkg));
        }
    }

    /**
     * The status extra defaults to ENABLED (code 1) when absent, and the other fields keep the
     * builder defaults: counts 0, install and uninstall allowed, not an MDM install.
     */
    private AppPropertyInfo doHandleAddIntent(final Intent intent) {
        AppPropertyInfo record = null;
        if (intent.hasExtra(EXTRA_PARAM_RECORD_PACKAGE)) {
            record = AppPropertyInfo.newBuilder().withPackageName(intent.getStringExtra(EXTRA_PARAM_RECORD_PACKAGE))
                    .withAppStatus(AppPropertyInfo.AppStatus.fromRaw(intent.getIntExtra(EXTRA_PARAM_RECORD_STATUS, AppPropertyInfo.AppStatus.ENABLED.getStatus()))).build();
        }

        return record;
    }

    /**
     * Mutates record in place to match the extras and collects only the columns whose values
     * changed.
     */
    private ContentValues doHandleUpdateIntent(final Intent intent, final AppPropertyInfo record) {
        final ContentValues cv = new ContentValues();

        if (intent.hasExtra(EXTRA_PARAM_RECORD_STATUS)) {
            // Sending status 0 (DEFAULT) never changes the row. Example: stored ENABLED with extra
            // 2 gives DISABLED_SOFT, and the status column becomes 2; extra 1 leaves it unchanged.
            final AppPropertyInfo.AppStatus status = AppPropertyInfo.AppStatus.fromRaw(intent.getIntExtra(EXTRA_PARAM_RECORD_STATUS, AppPropertyInfo.AppStatus.DEFAULT.getStatus()));
            if (status != record.appStatus && status != AppPropertyInfo.AppStatus.DEFAULT) {
                record.appStatus = status;
                cv.put(AppPropertyDBHelper.COLUMN_STATUS, record.appStatus.getStatus());
            }
        }

        if (intent.hasExtra(EXTRA_PARAM_RECORD_INSTALL)) {
            // The true fallback applies only when the extra exists but is not a boolean, since
            // hasExtra was already checked.
            final boolean isEnabledInstall = intent.getBooleanExtra(EXTRA_PARAM_RECORD_INSTALL, true);
            if (record.isEnabledInstall != isEnabledInstall) {
                record.isEnabledInstall = isEnabledInstall;
                cv.put(AppPropertyDBHelper.COLUMN_ALLOW_INSTALL, record.isEnabledInstall);
            }
        }

        if (intent.hasExtra(EXTRA_PARAM_RECORD_UNINSTALL)) {
            final boolean isEnabledUninstall = intent.getBooleanExtra(EXTRA_PARAM_RECORD_UNINSTALL, true);
            if (record.isEnabledUninstall != isEnabledUninstall) {
                record.isEnabledUninstall = isEnabledUninstall;
                cv.put(AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL, record.isEnabledUninstall);
            }
        }

        // Checking size first keeps the package column from making an otherwise empty update look
        // non-empty.
        if (cv.size() > 0) {
            // Required to complete the update
            cv.put(AppPropertyDBHelper.COLUMN_COMPONENT, record.packageName);
        }

        // Returns null instead of an empty set so the caller can skip the write.
        return cv.size() > 0 ? cv : null;
    }
}
