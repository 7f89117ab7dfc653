/*
 * Stand-in for the e-mail app's com.android.emailcommon.Device: the device id that Exchange
 * servers know this device by, made once and kept in the app's files.
 */
package com.android.emailcommon;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public final class Device {
    private Device() {
    }

    public static synchronized String getDeviceId(final Context context) throws IOException {
        final File file = new File(context.getFilesDir(), "deviceName");
        if (file.exists()) {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
        }
        final String id = "androidc" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), id.getBytes(StandardCharsets.UTF_8));
        return id;
    }
}
