/*
 * Bridges java.util.logging to the Android log: reset installs one handler as the root logger's
 * sole handler, and publish maps each record's level to one of Log's five priorities.
 */
package net.quaritor.mobicontrol.commons;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Writes java.util.logging records to android.util.Log, with the logger's name as tag.
 */
public class AndroidLoggingHandler extends Handler {

    /** Makes the given handler the root logger's only handler. */
    public static void reset(final Handler rootHandler) {
        // The empty name selects the root logger, whose handlers other loggers reach through their
        // parents by default.
        final Logger rootLogger = Logger.getLogger("");
        for (final Handler handler : rootLogger.getHandlers()) {
            rootLogger.removeHandler(handler);
        }
        rootLogger.addHandler(rootHandler);
    }

    @Override
    public void publish(final LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        final String tag = record.getLoggerName() == null ? AdbLogTag.TAG : record.getLoggerName();
        final String message = record.getMessage();
        final int level = record.getLevel().intValue();
        // A record goes to the highest band it reaches. CONFIG, value 700, is below INFO (800) but
        // at least FINE (500), so it goes to Log.d; FINER and FINEST go to Log.v.
        if (level >= Level.SEVERE.intValue()) {
            Log.e(tag, message, record.getThrown());
        } else if (level >= Level.WARNING.intValue()) {
            Log.w(tag, message, record.getThrown());
        } else if (level >= Level.INFO.intValue()) {
            Log.i(tag, message, record.getThrown());
        } else if (level >= Level.FINE.intValue()) {
            Log.d(tag, message, record.getThrown());
        } else {
            Log.v(tag, message, record.getThrown());
        }
    }

    /**
     * Log writes each message at once, so there is nothing to flush or release.
     */
    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
