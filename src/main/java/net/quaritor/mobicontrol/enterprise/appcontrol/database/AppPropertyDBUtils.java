/*
 * Reads and writes per-package app properties through AppPropertyContent's ContentResolver
 * interface, mapping between table rows and AppPropertyInfo objects. Each getter looks up the row
 * whose component equals the package name and falls back to a default when none exists. Each
 * setter and counter reads before it writes. It fetches the current row and inserts a new record
 * when none exists. Setters return early when the value is unchanged. Otherwise the in-memory
 * object is changed and only that column is updated, matched by component rather than by id.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Slog;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;

public final class AppPropertyDBUtils {

    private AppPropertyDBUtils() { }

    /**
     * The order must match the indexes in AppPropertyDBHelper, because cursorToAppPropertyInfo
     * reads by those fixed positions rather than by looking up names in the cursor.
     */
    private static final String[] projection =
            {
                    AppPropertyDBHelper.COLUMN_ID,
                    AppPropertyDBHelper.COLUMN_COMPONENT,
                    AppPropertyDBHelper.COLUMN_STATUS,
                    AppPropertyDBHelper.COLUMN_ALLOW_INSTALL,
                    AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL,
                    AppPropertyDBHelper.COLUMN_MDM_INSTALL,
                    AppPropertyDBHelper.COLUMN_INSTALL_COUNT,
                    AppPropertyDBHelper.COLUMN_UNINSTALL_COUNT,
                    AppPropertyDBHelper.COLUMN_CRASHED_COUNT,
                    AppPropertyDBHelper.COLUMN_ANR_COUNT
            };

    public static int purgeAppProperties(Context context) {
        // A null selection on the collection URI deletes every row; the number removed is
        // returned.
        return context.getContentResolver().delete(AppPropertyContent.CONTENT_URI, null, null);
    }

    public static int deleteAppProperty(Context context, String packageName) {
        // Removes every row whose component equals the package name and returns how many went.
        return context.getContentResolver().delete(AppPropertyContent.CONTENT_URI,
                AppPropertyDBHelper.COLUMN_COMPONENT + " = ? ",
                new String[] { packageName });
    }

    /**
     * Any exception during the query is logged and turned into an absent result, so callers cannot
     * tell a failed read from a missing row.
     */
    private static Optional<AppPropertyInfo> findAppProperty(Context context, String packageName) {
        Cursor c = null;

        try {
            c = context.getContentResolver().query(AppPropertyContent.CONTENT_URI,
                projection,
                AppPropertyDBHelper.COLUMN_COMPONENT + " = ? ",
                new String[] { packageName },
                null);

            // If several rows share the component, only the first one returned is used.
            if (c != null && c.moveToFirst())
                return Optional.of(cursorToAppPropertyInfo(packageName, c));
        }
        catch (Exception e) {
            Slog.v("mdm-service", "[findAppProperty] Err=" + e);
        }
        finally {
            // The cursor is closed on every path, including after the return inside the try block.
            if (c != null)
                c.close();
        }
        return Optional.absent();
    }

    /**
     * The id column is left out so the database assigns one on insert. Flags are put as Boolean
     * values and read back by comparing with 1.
     */
    public static ContentValues toContentValues(AppPropertyInfo appProperty) {
        ContentValues cv = new ContentValues();
        cv.put(AppPropertyDBHelper.COLUMN_COMPONENT, appProperty.packageName);
        cv.put(AppPropertyDBHelper.COLUMN_STATUS, appProperty.appStatus.getStatus());
        cv.put(AppPropertyDBHelper.COLUMN_ALLOW_INSTALL, appProperty.isEnabledInstall);
        cv.put(AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL, appProperty.isEnabledUninstall);
        cv.put(AppPropertyDBHelper.COLUMN_MDM_INSTALL, appProperty.isMDMInstall);
        cv.put(AppPropertyDBHelper.COLUMN_INSTALL_COUNT, appProperty.installCount);
        cv.put(AppPropertyDBHelper.COLUMN_UNINSTALL_COUNT, appProperty.uninstallCount);
        cv.put(AppPropertyDBHelper.COLUMN_CRASHED_COUNT, appProperty.crashedCount);
        cv.put(AppPropertyDBHelper.COLUMN_ANR_COUNT, appProperty.anrCount);
        return cv;
    }

    /**
     * The package name comes from the argument rather than the row's component column, and _id is
     * not read. Any flag value other than 1 reads as false.
     */
    private static AppPropertyInfo cursorToAppPropertyInfo(String packageName, Cursor c) {
        return AppPropertyInfo.newBuilder()
            .withPackageName(packageName)
            .withAppStatus(AppPropertyInfo.AppStatus.fromRaw(c.getInt(AppPropertyDBHelper.getColumnIndex(AppPropertyDBHelper.COLUMN_STATUS))))
            .withIsEnabledInstall(c.getInt(AppPropertyDBHelper.getColumnIndex(AppPropertyDBHelper.COLUMN_ALLOW_INSTALL)) == 1)
            .withIsEnabledUninstall(c.getInt(AppPropertyDBHelper.getColumnIndex(AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL)) == 1)
            .withIsMDMInstall(c.getInt(AppPropertyDBHelper.getColumnIndex(AppPropertyDBHelper.COLUMN_MDM_INSTALL)) == 1)
            .withInstallCount(c.getInt(AppPropertyDBHelper.getColumnIndex(AppPropertyDBHelper.COLUMN_INSTALL_COUNT)))
            .withUninstallCount(c.getInt(AppPropertyDBHelper.getColumnIndex(AppPropertyDBHelper.COLUMN_UNINSTALL_COUNT)))
            .withCrashedCount(c.getInt(AppPropertyDBHelper.getColumnIndex(AppPropertyDBHelper.COLUMN_CRASHED_COUNT)))
            .withAnrCount(c.getInt(AppPropertyDBHelper.getColumnIndex(AppPropertyDBHelper.COLUMN_ANR_COUNT)))
            .build();
    }

    public static AppPropertyInfo getPersistentAppProperty(Context context, String packageName) {
        Optional<AppPropertyInfo> data = findAppProperty(context, packageName);
        // Turns the Optional into a nullable result; null means either no row or a failed lookup.
        return data.isPresent() ? data.get() : null;
    }

    public static boolean isMDMInstall(Context context, String packageName) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // With no stored row, the package counts as MDM-installed.
            return true;
        }
        return data.isMDMInstall;
    }

    public static AppPropertyInfo setMDMInstall(Context context, String packageName, boolean value) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // A missing row is created with only this field set; the other fields keep the
            // builder's values and are all written by toContentValues.
            return insertNewRecord(context, AppPropertyInfo.newBuilder().withPackageName(packageName).withIsMDMInstall(value).build());
        }

        // Returning here skips the write and so also skips the provider's change notification.
        if (data.isMDMInstall == value)
            return data;

        // The object is changed before the update, so the caller gets the new value back whenever
        // updateExistingRecord returns the object.
        data.isMDMInstall = value;

        ContentValues changedValues = new ContentValues();
        // Only this column is sent, so the row's other stored columns stay as they are.
        changedValues.put(AppPropertyDBHelper.COLUMN_MDM_INSTALL, data.isMDMInstall);

        return updateExistingRecord(context, data, changedValues);
    }

    public static boolean isEnabledInstall(Context context, String packageName) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // Install is allowed by default when no row exists.
            return true;
        }
        return data.isEnabledInstall;
    }

    public static AppPropertyInfo setEnabledInstall(Context context, String packageName, boolean value) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            return insertNewRecord(context, AppPropertyInfo.newBuilder().withPackageName(packageName).withIsEnabledInstall(value).build());
        }

        if (data.isEnabledInstall == value)
            return data;

        data.isEnabledInstall = value;

        ContentValues changedValues = new ContentValues();
        changedValues.put(AppPropertyDBHelper.COLUMN_ALLOW_INSTALL, data.isEnabledInstall);

        return updateExistingRecord(context, data, changedValues);
    }

    public static boolean isEnabledUninstall(Context context, String packageName) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // Uninstall is allowed by default when no row exists.
            return true;
        }
        return data.isEnabledUninstall;
    }

    public static AppPropertyInfo setEnabledUninstall(Context context, String packageName, boolean value) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            return insertNewRecord(context, AppPropertyInfo.newBuilder().withPackageName(packageName).withIsEnabledUninstall(value).build());
        }

        if (data.isEnabledUninstall == value)
            return data;

        data.isEnabledUninstall = value;

        ContentValues changedValues = new ContentValues();
        changedValues.put(AppPropertyDBHelper.COLUMN_ALLOW_UNINSTALL, data.isEnabledUninstall);

        return updateExistingRecord(context, data, changedValues);
    }

    public static AppPropertyInfo.AppStatus getAppStatus(Context context, String packageName) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // No row yields AppStatus.DEFAULT.
            return AppPropertyInfo.AppStatus.DEFAULT;
        }
        return data.appStatus;
    }

    public static AppPropertyInfo setAppStatus(Context context, String packageName, AppPropertyInfo.AppStatus value) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            return insertNewRecord(context, AppPropertyInfo.newBuilder().withPackageName(packageName).withAppStatus(value).build());
        }

        // Statuses are compared by raw value, so two statuses with the same raw value count as
        // equal and no write happens.
        if (data.appStatus.getStatus() == value.getStatus())
            return data;

        data.appStatus = value;

        ContentValues changedValues = new ContentValues();
        changedValues.put(AppPropertyDBHelper.COLUMN_STATUS, data.appStatus.getStatus());

        return updateExistingRecord(context, data, changedValues);
    }

    public static AppPropertyInfo incrementInstallCount(Context context, String packageName) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // A first event creates the row with a count of 1; for example, the first install of a
            // package stores installCount 1.
            return insertNewRecord(context, AppPropertyInfo.newBuilder().withPackageName(packageName).withInstallCount(1).build());
        }
        // The new count is the value just read plus one, e.g. 4 becomes 5. It is written back as
        // an absolute number, not as an SQL increment.
        data.installCount++;
        ContentValues changedValues = new ContentValues();
        changedValues.put(AppPropertyDBHelper.COLUMN_INSTALL_COUNT, data.installCount);
        return updateExistingRecord(context, data, changedValues);
    }

    public static AppPropertyInfo incrementUninstallCount(Context context, String packageName) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // Same path as the install counter, applied to uninstallCount.
            return insertNewRecord(context, AppPropertyInfo.newBuilder().withPackageName(packageName).withUninstallCount(1).build());
        }
        data.uninstallCount++;
        ContentValues changedValues = new ContentValues();
        changedValues.put(AppPropertyDBHelper.COLUMN_UNINSTALL_COUNT, data.uninstallCount);
        return updateExistingRecord(context, data, changedValues);
    }

    public static AppPropertyInfo incrementCrashedCount(Context context, String packageName) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // Same path as the install counter, applied to crashedCount.
            return insertNewRecord(context, AppPropertyInfo.newBuilder().withPackageName(packageName).withCrashedCount(1).build());
        }
        data.crashedCount++;
        ContentValues changedValues = new ContentValues();
        changedValues.put(AppPropertyDBHelper.COLUMN_CRASHED_COUNT, data.crashedCount);
        return updateExistingRecord(context, data, changedValues);
    }

    public static AppPropertyInfo incrementAnrCount(Context context, String packageName) {
        AppPropertyInfo data = getPersistentAppProperty(context, packageName);
        if (data == null) {
            // Same path as the install counter, applied to anrCount.
            return insertNewRecord(context, AppPropertyInfo.newBuilder().withPackageName(packageName).withAnrCount(1).build());
        }
        data.anrCount++;
        ContentValues changedValues = new ContentValues();
        changedValues.put(AppPropertyDBHelper.COLUMN_ANR_COUNT, data.anrCount);
        return updateExistingRecord(context, data, changedValues);
    }

    public static AppPropertyInfo insertNewRecord(Context context, AppPropertyInfo appProperty) {
        // Success is judged only by a non-null URI. The provider here builds its URI even when the
        // row id is -1.
        Uri rowUri = context.getContentResolver().insert(AppPropertyContent.CONTENT_URI, AppPropertyDBUtils.toContentValues(appProperty));
        return rowUri != null ? appProperty : null;
    }

    public static AppPropertyInfo updateExistingRecord(Context context, AppPropertyInfo appProperty, ContentValues appPropertyCV) {
        // A null appPropertyCV sends every column from toContentValues; otherwise only the given
        // columns are written. Rows are matched by component, so every row for the package is
        // updated.
        int affectedRow = context.getContentResolver().update(AppPropertyContent.CONTENT_URI,
                appPropertyCV == null ? AppPropertyDBUtils.toContentValues(appProperty) : appPropertyCV,
                AppPropertyDBHelper.COLUMN_COMPONENT + " = ? ",
                new String[] { appProperty.packageName });
        // Any count of zero or more returns the object, including 0 when no row matched.
        return affectedRow >= 0 ? appProperty : null;
    }
}
