/*
 * Extends the Lollipop table. The superclass constructor runs first and adds its five entries,
 * then this constructor adds twenty-five more, so this map resolves thirty op names in all.
 */
package net.quaritor.mobicontrol.androidplus.ops;

final class MarshmallowOpCodeMap extends LollipopOpCodeMap {

    /**
     * None of these keys repeat a Lollipop key, so no earlier entry is overwritten. Because the
     * class is final, this is the largest table the provider can hand out.
     */
    MarshmallowOpCodeMap() {
        opCodes.put("android:read_contacts", 4);
        opCodes.put("android:write_contacts", 5);
        opCodes.put("android:read_call_log", 6);
        opCodes.put("android:write_call_log", 7);
        opCodes.put("android:read_calendar", 8);
        opCodes.put("android:write_calendar", 9);
        opCodes.put("android:call_phone", 13);
        opCodes.put("android:read_sms", 14);
        opCodes.put("android:receive_sms", 16);
        opCodes.put("android:receive_mms", 18);
        opCodes.put("android:receive_wap_push", 19);
        opCodes.put("android:send_sms", 20);
        opCodes.put("android:write_settings", 23);
        opCodes.put("android:system_alert_window", 24);
        opCodes.put("android:camera", 26);
        opCodes.put("android:record_audio", 27);
        opCodes.put("android:read_phone_state", 51);
        opCodes.put("android:add_voicemail", 52);
        opCodes.put("android:use_sip", 53);
        opCodes.put("android:use_fingerprint", 55);
        opCodes.put("android:body_sensors", 56);
        opCodes.put("android:read_cell_broadcasts", 57);
        opCodes.put("android:mock_location", 58);
        opCodes.put("android:read_external_storage", 59);
        opCodes.put("android:write_external_storage", 60);
    }
}
