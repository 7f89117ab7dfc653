/*
 * Defines and creates the SQLite schema behind AppPropertyContent. The schema is one table keyed
 * by an autoincrement id, with a text component column plus a status, three flag columns and four
 * counters. The column name constants are shared with the provider and AppPropertyDBUtils. A fixed
 * map gives each column's position for cursors read with the matching projection. Any version
 * change drops the table and recreates it.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppPropertyDBHelper extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing databases, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "AppProperties.db";
    public static final String TABLE = "AppProperty";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COMPONENT = "component";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_ALLOW_INSTALL = "isEnabledInstall";
    public static final String COLUMN_ALLOW_UNINSTALL = "isEnabledUninstall";
    public static final String COLUMN_MDM_INSTALL = "isMDMInstall";
    public static final String COLUMN_INSTALL_COUNT = "installCount";
    public static final String COLUMN_UNINSTALL_COUNT = "uninstallCount";
    public static final String COLUMN_CRASHED_COUNT = "crashedCount";
    public static final String COLUMN_ANR_COUNT = "anrCount";



    /**
     * These positions follow the order of the projection array in AppPropertyDBUtils; a cursor
     * with a different column order would be read at the wrong positions.
     */
    private static final Map<String, Integer> columnIndexes = new ConcurrentHashMap<>();
    static {
        columnIndexes.put(COLUMN_ID, 0);
        columnIndexes.put(COLUMN_COMPONENT, 1);
        columnIndexes.put(COLUMN_STATUS, 2);
        columnIndexes.put(COLUMN_ALLOW_INSTALL, 3);
        columnIndexes.put(COLUMN_ALLOW_UNINSTALL, 4);
        columnIndexes.put(COLUMN_MDM_INSTALL, 5);
        columnIndexes.put(COLUMN_INSTALL_COUNT, 6);
        columnIndexes.put(COLUMN_UNINSTALL_COUNT, 7);
        columnIndexes.put(COLUMN_CRASHED_COUNT, 8);
        columnIndexes.put(COLUMN_ANR_COUNT, 9);
    }

    AppPropertyDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
            // The two allow flags default to 1, the MDM flag to 0 and every counter to 0, so a row
            // inserted with only a component starts enabled with zero counts. The unique pair
            // includes _id, which is already unique on its own as the primary key.
            String CREATE_TABLE = "CREATE TABLE "+ TABLE + "("+
                                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_COMPONENT + " TEXT NOT NULL, " +
                                            COLUMN_STATUS + " INTEGER DEFAULT 0, " +
                                            COLUMN_ALLOW_INSTALL + " INTEGER DEFAULT 1, " +
                                            COLUMN_ALLOW_UNINSTALL + " INTEGER DEFAULT 1, " +
                                            COLUMN_MDM_INSTALL + " INTEGER DEFAULT 0 ," +
                                            COLUMN_INSTALL_COUNT + " INTEGER DEFAULT 0, " +
                                            COLUMN_UNINSTALL_COUNT + " INTEGER DEFAULT 0, " +
                                            COLUMN_CRASHED_COUNT + " INTEGER DEFAULT 0, " +
                                            COLUMN_ANR_COUNT + " INTEGER DEFAULT 0, " +
                                            " UNIQUE (" + COLUMN_ID + ", " + COLUMN_COMPONENT + ") ON CONFLICT REPLACE);";
        database.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // No data is migrated: the table is dropped and rebuilt empty.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(database);
    }

    /**
     * Unknown names throw IllegalArgumentException, unlike Cursor.getColumnIndex, which returns
     * -1. For example, COLUMN_STATUS gives 2.
     */
    static int getColumnIndex(final String columnName) {
        if (!columnIndexes.keySet().contains(columnName)) {
            throw new IllegalArgumentException("Column name " + columnName + " not supported!");
        }
        return columnIndexes.get(columnName);
    }
}
