package net.quaritor.mobicontrol.androidplus.apn;

import java.util.List;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiTelephonyException;

/**
 * Interface for the APN record manager.
 */
public interface ApnRecordManager {

    /**
     * @param apnId
     *            the ID of the APN record.
     * @return the APN record for the given ID.
     * @throws SotiTelephonyException
     *             a general telephony error occurred.
     */
    ApnSettingsInfo getApnRecord(long apnId) throws SotiTelephonyException;

    /**
     * @return a list of all APN records.
     * @throws SotiTelephonyException
     *             a general telephony error occurred.
     */
    List<ApnSettingsInfo> getApnRecords() throws SotiTelephonyException;

    /**
     * @return the current default APN.
     * @throws SotiTelephonyException
     *             a general telephony error occurred.
     */
    ApnSettingsInfo getDefaultApnRecord() throws SotiTelephonyException;

    /**
     * @param apnRecord
     *            the APN record which will be added to the APN store.
     * @return the ID of the added record.
     * @throws SotiTelephonyException
     *             a general telephony error occurred.
     */
    long addApnRecord(ApnSettingsInfo apnRecord) throws SotiTelephonyException;

    /**
     * Determine if an APN with the specified ID already exists.
     *
     * @param apnId
     *            the ID of the APN record.
     * @return {@code true} if an APN with the given ID already exists.
     * @throws SotiTelephonyException
     *             a general telephony error occurred.
     */
    boolean isApnAlreadyAdded(long apnId) throws SotiTelephonyException;

    /**
     * @param apnId
     *            the ID of the APN to set as the default APN.
     * @return {@code true} if the APN was set as default.
     * @throws SotiTelephonyException
     *             a general telephony error occurred.
     */
    boolean setDefaultApnRecord(long apnId) throws SotiTelephonyException;

    /**
     * @param apnRecord
     *            the APN record to update.
     * @return {@code true} if the record was updated.
     * @throws SotiTelephonyException
     *             a general telephony error occurred.
     */
    boolean updateApnRecord(ApnSettingsInfo apnRecord) throws SotiTelephonyException;

    /**
     * @param apnId
     *            the ID of the APN to delete.
     * @throws SotiTelephonyException
     *             a general telephony error occurred.
     */
    boolean deleteApnRecord(long apnId) throws SotiTelephonyException;
}
