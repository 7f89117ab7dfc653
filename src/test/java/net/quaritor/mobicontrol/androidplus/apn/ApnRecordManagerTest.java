/*
 * Tests the APN record manager directly, without Binder, against TelephonyProviderStandIn, which
 * is registered as telephony before each test. apn() builds the shared test record that
 * AndroidPlusServiceTest also imports.
 */
package net.quaritor.mobicontrol.androidplus.apn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.android.providers.telephony.TelephonyProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApnRecordManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApnRecordManager manager;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(TelephonyProviderStandIn.class, "telephony");
        manager = new ApnServiceProvider(app).get();
    }

    /** A record of the tests, with an unset auth type and an MVNO match. */
    public static ApnSettingsInfo apn(final String name) {
        return ApnSettingsInfo.newBuilder().withApnName(name).withDisplayName(name.toUpperCase()).withMcc("302")
                .withMnc("720").withApnType("default,supl").withAuthType(-1).withMvnoType("spn")
                .withMvnoMatchedData("Brand").build();
    }

    @Test
    public void missingIdsGiveNullOrFalse() throws Exception {
        // Lookups by an id no record has, including -1, give null, and deleting one gives false.
        // An update with a record from apn(), which sets no id, also gives false, and with no
        // records there is no default.
        assertNull(manager.getApnRecord(42));
        assertNull(manager.getApnRecord(-1));
        assertFalse(manager.deleteApnRecord(42));
        assertFalse(manager.updateApnRecord(apn("no.id")));
        assertNull(manager.getDefaultApnRecord());
    }

    @Test
    public void recordOfTheSimOperatorIsMarkedCurrent() throws Exception {
        final TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // The SIM operator 302720 is the record's MCC 302 followed by MNC 720, so toContentValues
        // adds a current entry. With MNC 610 the record gives 302610, which doesn't match, so
        // there is no current entry.
        shadowOf(telephony).setSimOperator("302720");
        final ApnSettingsInfo record = apn("internet.example");
        assertTrue(new MvnoApnRecordManager(app).toContentValues(record).containsKey("current"));
        record.mnc = "610";
        assertFalse(new MvnoApnRecordManager(app).toContentValues(record).containsKey("current"));
    }
}
