package net.quaritor.mobicontrol.androidplus.apn;

import static org.junit.Assert.assertEquals;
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

    private static ApnSettingsInfo apn(final String name) {
        return ApnSettingsInfo.newBuilder().withApnName(name).withDisplayName(name.toUpperCase()).withMcc("302")
                .withMnc("720").withApnType("default,supl").withAuthType(-1).withMvnoType("spn")
                .withMvnoMatchedData("Brand").build();
    }

    @Test
    public void recordsAreAddedReadUpdatedMadeDefaultAndDeleted() throws Exception {
        assertTrue(manager instanceof MvnoApnRecordManager);
        final long id = manager.addApnRecord(apn("internet.example"));
        final long other = manager.addApnRecord(apn("mms.example"));
        assertEquals(2, manager.getApnRecords().size());
        assertTrue(manager.isApnAlreadyAdded(id));

        final ApnSettingsInfo stored = manager.getApnRecord(id);
        assertEquals("internet.example", stored.apnName);
        assertEquals("Brand", stored.mvnoMatchedData);
        assertEquals(0, stored.authType);

        stored.server = "proxy.example";
        assertTrue(manager.updateApnRecord(stored));
        assertEquals("proxy.example", manager.getApnRecord(id).server);

        assertTrue(manager.setDefaultApnRecord(other));
        assertEquals(other, manager.getDefaultApnRecord().mdmId);

        assertTrue(manager.deleteApnRecord(id));
        assertFalse(manager.isApnAlreadyAdded(id));
        assertEquals(1, manager.getApnRecords().size());
    }

    @Test
    public void missingIdsGiveNullOrFalse() throws Exception {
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
        shadowOf(telephony).setSimOperator("302720");
        final ApnSettingsInfo record = apn("internet.example");
        assertTrue(new MvnoApnRecordManager(app).toContentValues(record).containsKey("current"));
        record.mnc = "610";
        assertFalse(new MvnoApnRecordManager(app).toContentValues(record).containsKey("current"));
    }
}
