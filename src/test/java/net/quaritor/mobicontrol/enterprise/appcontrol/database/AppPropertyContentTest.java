/*
 * Exercises the app-property store both through AppPropertyDBUtils and directly through the
 * content resolver at AppPropertyContent.CONTENT_URI. The tests expect one row per package name:
 * the first write creates it and later writes update it in place. A package with no row reads back
 * default values, and names are matched exactly. Row URIs ending in an id select that row and
 * report the item MIME type, while inserting on a row URI is refused. Each test deletes or purges
 * the rows it wrote.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import net.quaritor.mobicontrol.enterprise.appcontrol.AppPropertyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPropertyContentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordsAreInsertedUpdatedInPlaceAndDeleted() {
        // No row exists yet, so install is expected to read as enabled by default.
        assertTrue(AppPropertyDBUtils.isEnabledInstall(app, "com.example.game"));
        AppPropertyDBUtils.setEnabledInstall(app, "com.example.game", false);
        AppPropertyDBUtils.setAppStatus(app, "com.example.game", AppPropertyInfo.AppStatus.DISABLED_HARD);
        // Counting starts from zero on the row created above, so these two increments must give an
        // installCount of 2.
        AppPropertyDBUtils.incrementInstallCount(app, "com.example.game");
        AppPropertyDBUtils.incrementInstallCount(app, "com.example.game");

        final AppPropertyInfo stored = AppPropertyDBUtils.getPersistentAppProperty(app, "com.example.game");
        assertFalse(stored.isEnabledInstall);
        assertTrue(stored.isEnabledUninstall);
        assertEquals(AppPropertyInfo.AppStatus.DISABLED_HARD, stored.appStatus);
        assertEquals(2, stored.installCount);
        // The four writes above must leave exactly one row in the whole table, not one per call.
        try (Cursor all = app.getContentResolver().query(AppPropertyContent.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }

        // The return value is the number of rows removed.
        assertEquals(1, AppPropertyDBUtils.deleteAppProperty(app, "com.example.game"));
        assertNull(AppPropertyDBUtils.getPersistentAppProperty(app, "com.example.game"));
        // With the row gone, the status falls back to DEFAULT rather than keeping DISABLED_HARD.
        assertEquals(AppPropertyInfo.AppStatus.DEFAULT, AppPropertyDBUtils.getAppStatus(app, "com.example.game"));
    }

    @Test
    public void recordsOfPackagesAlikeButForAnUnderscoreOrCaseStayApart() {
        // These names differ only by one character or by case; an SQL LIKE pattern or a
        // case-insensitive compare would treat them as one, so the test expects three separate
        // rows.
        AppPropertyDBUtils.incrementInstallCount(app, "com.example.axb");
        AppPropertyDBUtils.setEnabledInstall(app, "com.example.a_b", false);
        AppPropertyDBUtils.incrementInstallCount(app, "COM.EXAMPLE.AXB");
        // Disabling install on "com.example.a_b" must not reach "com.example.axb".
        assertTrue(AppPropertyDBUtils.isEnabledInstall(app, "com.example.axb"));
        // The count is 1, since the upper-case increment went to a row of its own.
        assertEquals(1, AppPropertyDBUtils.getPersistentAppProperty(app, "com.example.axb").installCount);
        assertEquals(1, AppPropertyDBUtils.deleteAppProperty(app, "com.example.a_b"));
        assertEquals(1, AppPropertyDBUtils.deleteAppProperty(app, "com.example.axb"));
    }

    @Test
    public void rowUrisSelectByIdAndUnknownUrisAreRejected() {
        AppPropertyDBUtils.setMDMInstall(app, "com.example.one", true);
        AppPropertyDBUtils.setMDMInstall(app, "com.example.two", true);
        // The test expects the second package written to get id 2, so this URI selects
        // "com.example.two".
        final Uri second = Uri.withAppendedPath(AppPropertyContent.CONTENT_URI, "2");
        try (Cursor row = app.getContentResolver().query(second, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("com.example.two", row.getString(row.getColumnIndex(AppPropertyDBHelper.COLUMN_COMPONENT)));
        }
        assertEquals(AppPropertyContent.CONTENT_ITEM_TYPE, app.getContentResolver().getType(second));
        // A row URI is valid for query and getType, but insert on it throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> app.getContentResolver().insert(second, new ContentValues()));
        // purge returns the number of rows removed, which is both packages here.
        assertEquals(2, AppPropertyDBUtils.purgeAppProperties(app));
    }
}
