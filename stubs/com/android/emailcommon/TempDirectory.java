/*
 * Stand-in for the e-mail app's com.android.emailcommon.TempDirectory: where the e-mail library
 * keeps its temporary files, the app's cache folder.
 */
package com.android.emailcommon;

import android.content.Context;

import java.io.File;

public final class TempDirectory {
    private static File tempDirectory;

    private TempDirectory() {
    }

    public static void setTempDirectory(final Context context) {
        tempDirectory = context.getCacheDir();
    }
}
