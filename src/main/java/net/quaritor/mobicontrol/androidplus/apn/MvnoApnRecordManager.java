/*
 * Extends the content provider APN mapping with two MVNO columns, `mvno_type` and
 * `mvno_match_data`, by overriding both mapping hooks. Every CRUD method is inherited unchanged
 * and picks up the extra columns through these overrides.
 */
package net.quaritor.mobicontrol.androidplus.apn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * MVNO APN records manager handles the addition of MVNO settings to APN records.
 */
class MvnoApnRecordManager extends ContentProviderApnRecordManager {
    MvnoApnRecordManager(Context context) {
        super(context);
    }

    @Override
    void readFromCursor(Cursor cursor, ApnSettingsInfo.Builder builder) {
        // The base columns are read first, and the two MVNO columns are then added to the same
        // builder.
        super.readFromCursor(cursor, builder);
        builder.withMvnoType(cursor.getString(cursor.getColumnIndex("mvno_type")))
                .withMvnoMatchedData(cursor.getString(cursor.getColumnIndex("mvno_match_data")));
    }

    @Override
    ContentValues toContentValues(ApnSettingsInfo apnSettingsInfo) {
        // The base values already hold the derived `numeric` and `current` entries; only the MVNO
        // columns are added here.
        ContentValues values = super.toContentValues(apnSettingsInfo);
        values.put("mvno_type", apnSettingsInfo.mvnoType);
        values.put("mvno_match_data", apnSettingsInfo.mvnoMatchedData);
        return values;
    }
}
