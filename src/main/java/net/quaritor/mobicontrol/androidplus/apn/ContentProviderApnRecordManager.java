/*
 * Maps APN records to and from rows of the telephony carriers content provider, with one row per
 * APN keyed by `_id`. Reads go through `readFromCursor` and writes through `toContentValues`.
 * Those two package-private hooks are the only place where columns are named, so a subclass can
 * add columns by overriding them. Each provider call runs inside a try block, and any exception is
 * rethrown as the package's telephony exception with the id or record in the message. Invalid
 * input, such as a null record or a negative id, never reaches the provider and returns -1, false
 * or null instead.
 */
package net.quaritor.mobicontrol.androidplus.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiTelephonyException;

/**
 * APN records manager that handles the APN records through the telephony carriers content provider.
 */
class ContentProviderApnRecordManager implements ApnRecordManager {
    /**
     * The table of all APN rows; single rows are picked by binding the id to an `_id= ?`
     * selection.
     */
    private static final Uri CARRIERS_URI = Uri.parse("content://telephony/carriers");
    /**
     * The preferred-APN view: reading it gives the preferred row, and writing an `apn_id` value
     * into it chooses which row is preferred.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Used for the content resolver and for the telephony service lookup in `matchesSimOperator`.
     */
    private final Context context;

    ContentProviderApnRecordManager(Context context) {
        this.context = context;
    }

    @Override
    public long addApnRecord(ApnSettingsInfo apnSettingsInfo) throws SotiTelephonyException {
        // A null record is not treated as an error: it returns the same -1 as an insert that
        // yields no URI.
        if (apnSettingsInfo == null) {
            return -1L;
        }
        Uri result;
        try {
            // On success the provider returns the new row's URI, whose last path segment is the
            // row id.
            result = context.getContentResolver().insert(CARRIERS_URI, toContentValues(apnSettingsInfo));
        } catch (Exception e) {
            throw new SotiTelephonyException("Failed to insert APN settings information :" + apnSettingsInfo, e);
        }
        // For example, ".../carriers/42" gives 42, which is parsed as an Integer and widened to
        // the long return value.
        return result != null ? Integer.valueOf(result.getLastPathSegment()) : -1L;
    }

    @Override
    public boolean deleteApnRecord(long id) throws SotiTelephonyException {
        // A negative id skips the provider entirely and returns false.
        if (id >= 0) {
            String[] selectionArgs = new String[]{Long.toString(id)};
            try {
                // The id is bound as a selection argument, and the result is true only if at least
                // one row was removed.
                return context.getContentResolver().delete(CARRIERS_URI, "_id= ?", selectionArgs) > 0;
            } catch (Exception e) {
                throw new SotiTelephonyException("Failed to delete APN settings information for id " + id, e);
            }
        }
        return false;
    }

    @Override
    public boolean setDefaultApnRecord(long id) throws SotiTelephonyException {
        if (id >= 0) {
            ContentValues values = new ContentValues();
            values.put("apn_id", id);
            try {
                ContentResolver contentResolver = context.getContentResolver();
                // The current preference is cleared first and then the new `apn_id` is written.
                // Only the update's row count decides the result; the delete's count is ignored.
                contentResolver.delete(PREFERRED_APN_URI, null, null);
                return contentResolver.update(PREFERRED_APN_URI, values, null, null) > 0;
            } catch (Exception e) {
                throw new SotiTelephonyException("Failed to get prefered APN settings information", e);
            }
        }
        return false;
    }

    @Override
    public boolean isApnAlreadyAdded(long id) throws SotiTelephonyException {
        // The row's contents are not read: `moveToFirst` is true exactly when the query matched at
        // least one row.
        if (id >= 0) {
            String[] selectionArgs = new String[]{Long.toString(id)};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(CARRIERS_URI, null, "_id= ?", selectionArgs, null);
                return cursor != null && cursor.moveToFirst();
            } catch (Exception e) {
                throw new SotiTelephonyException("Failed to check APN settings information for id " + id, e);
            } finally {
                // The finally block closes the cursor on every path, including the return inside
                // the try block.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    @Override
    public List<ApnSettingsInfo> getApnRecords() throws SotiTelephonyException {
        // Stays empty when the provider returns a null cursor or no rows.
        List<ApnSettingsInfo> apnSettingsInfos = new ArrayList<ApnSettingsInfo>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CARRIERS_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // This is a do-while loop because `moveToFirst` has already placed the cursor on
                // row one; a plain while over `moveToNext` would skip that row.
                do {
                    // A fresh builder for each row keeps values set for one row from carrying over
                    // into the next.
                    ApnSettingsInfo.Builder builder = ApnSettingsInfo.newBuilder();
                    readFromCursor(cursor, builder);
                    apnSettingsInfos.add(builder.build());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            throw new SotiTelephonyException("Failed to query APN settings information", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return apnSettingsInfos;
    }

    @Override
    public ApnSettingsInfo getApnRecord(long id) throws SotiTelephonyException {
        // Returns null both for a negative id and for an id with no matching row, so callers
        // cannot tell these cases apart.
        if (id >= 0) {
            String[] selectionArgs = new String[]{Long.toString(id)};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(CARRIERS_URI, null, "_id= ?", selectionArgs, null);
                if (cursor != null && cursor.moveToFirst()) {
                    ApnSettingsInfo.Builder builder = ApnSettingsInfo.newBuilder();
                    readFromCursor(cursor, builder);
                    return builder.build();
                }
            } catch (Exception e) {
                throw new SotiTelephonyException("Failed to query APN settings information for id " + id, e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    @Override
    public ApnSettingsInfo getDefaultApnRecord() throws SotiTelephonyException {
        Cursor cursor = null;
        try {
            // Only the first row of the preferred view is mapped, using the same column mapping as
            // for the carriers table; null means no row came back.
            cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ApnSettingsInfo.Builder builder = ApnSettingsInfo.newBuilder();
                readFromCursor(cursor, builder);
                return builder.build();
            }
        } catch (Exception e) {
            throw new SotiTelephonyException("Failed to get preferred APN settings information", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public boolean updateApnRecord(ApnSettingsInfo apnSettingsInfo) throws SotiTelephonyException {
        // `mdmId` holds the provider `_id` that `readFromCursor` stores. A negative value means
        // there is no stored row to target, so the method returns false.
        if (apnSettingsInfo != null && apnSettingsInfo.mdmId >= 0L) {
            try {
                String[] selectionArgs = new String[]{Long.toString(apnSettingsInfo.mdmId)};
                // Rewrites every column that `toContentValues` maps, including `current` when the
                // record matches the SIM.
                return context.getContentResolver().update(CARRIERS_URI, toContentValues(apnSettingsInfo), "_id= ?", selectionArgs) > 0;
            } catch (Exception e) {
                throw new SotiTelephonyException("Failed to update APN settings information for id " + apnSettingsInfo.mdmId, e);
            }
        }
        return false;
    }

    /**
     * The cursor must already sit on a row. Columns are looked up by name on each call, so the
     * order of columns in the query does not matter.
     */
    void readFromCursor(Cursor cursor, ApnSettingsInfo.Builder builder) {
        builder.withMdmId(cursor.getLong(cursor.getColumnIndex("_id")));

        builder.withApnName(cursor.getString(cursor.getColumnIndex("apn")))
                .withDisplayName(cursor.getString(cursor.getColumnIndex("name")))
                .withMcc(cursor.getString(cursor.getColumnIndex("mcc")))
                .withMnc(cursor.getString(cursor.getColumnIndex("mnc")))
                .withApnType(cursor.getString(cursor.getColumnIndex("type")))
                .withAuthType(cursor.getInt(cursor.getColumnIndex("authtype")));

        builder.withServer(cursor.getString(cursor.getColumnIndex("server")))
                .withUser(cursor.getString(cursor.getColumnIndex("user")))
                .withPassword(cursor.getString(cursor.getColumnIndex("password")))
                .withProxy(cursor.getString(cursor.getColumnIndex("proxy")))
                .withPort(cursor.getString(cursor.getColumnIndex("port")));

        builder.withMmsPort(cursor.getString(cursor.getColumnIndex("mmsport")))
                .withMmscServer(cursor.getString(cursor.getColumnIndex("mmsc")))
                .withMmsProxy(cursor.getString(cursor.getColumnIndex("mmsproxy")));

        builder.withProtocol(cursor.getString(cursor.getColumnIndex("protocol")))
                .withRoamingProtocol(cursor.getString(cursor.getColumnIndex("roaming_protocol")))
                .withBearer(cursor.getInt(cursor.getColumnIndex("bearer")));
    }

    /**
     * Builds the insert and update values, mirroring the columns that `readFromCursor` reads, plus
     * the derived `numeric` and `current` columns.
     */
    ContentValues toContentValues(ApnSettingsInfo apnSettingsInfo) {
        ContentValues values = new ContentValues();
        values.put("apn", apnSettingsInfo.apnName);
        values.put("name", apnSettingsInfo.displayName);
        values.put("mcc", apnSettingsInfo.mcc);
        values.put("mnc", apnSettingsInfo.mnc);
        // "numeric" is the MCC followed by the MNC.
        values.put("numeric", apnSettingsInfo.mcc + apnSettingsInfo.mnc);
        values.put("type", apnSettingsInfo.apnType);

        // A zero or negative auth type is written as 0; for example, -1 becomes 0.
        values.put("authtype", apnSettingsInfo.authType > 0 ? apnSettingsInfo.authType : 0);
        // `current` is written as 1 only on a SIM match. Otherwise the key is left out, so an
        // update does not change that column.
        if (matchesSimOperator(apnSettingsInfo)) {
            values.put("current", 1);
        }
        values.put("server", apnSettingsInfo.server);
        values.put("user", apnSettingsInfo.user);
        values.put("password", apnSettingsInfo.password);
        values.put("proxy", apnSettingsInfo.proxy);
        values.put("port", apnSettingsInfo.port);

        values.put("mmsport", apnSettingsInfo.mmsPort);
        values.put("mmsc", apnSettingsInfo.mmscServer);
        values.put("mmsproxy", apnSettingsInfo.mmsProxy);

        values.put("protocol", apnSettingsInfo.protocol);
        values.put("roaming_protocol", apnSettingsInfo.roamingProtocol);
        // Bearer uses the same rule: any value of 0 or less is stored as 0.
        values.put("bearer", apnSettingsInfo.bearer > 0 ? apnSettingsInfo.bearer : 0);
        return values;
    }

    /**
     * Splits the SIM operator string into MCC and MNC and compares both to the record. For
     * example, "310260" gives "310" and "260", and "23415" gives "234" and "15". There must be a
     * ready SIM and an operator of at least five characters, and the record's MCC and MNC must
     * both be non-empty; otherwise the result is false.
     */
    private boolean matchesSimOperator(ApnSettingsInfo apnSettingsInfo) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null && simOperator.length() > 4) {
                String mcc = simOperator.substring(0, 3);
                String mnc = simOperator.substring(3);
                return !TextUtils.isEmpty(apnSettingsInfo.mcc)
                        && !TextUtils.isEmpty(apnSettingsInfo.mnc)
                        && apnSettingsInfo.mcc.equals(mcc)
                        && apnSettingsInfo.mnc.equals(mnc);
            }
        }
        return false;
    }
}
