/*
 * Runs a bound service whose IEnterpriseLogger binder dumps the device log to a file or clears it
 * by running the logcat command. A dump can run on the calling binder thread, which blocks until
 * logcat finishes, or on an AsyncTask kept in a field. Before each dump, a task that is still
 * running is cancelled. Clearing runs "logcat -c" and waits for it before returning.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Slog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

import net.quaritor.mobicontrol.ApiPermissions;
import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;

public class SotiLogService extends Service {

    /**
     * Builds "logcat -d -f receiptFile" plus the filter tokens, logs a banner with build details,
     * then runs the command and blocks until it exits; any exception is logged and returns false.
     */
    private static boolean collectAdbLogSync(String receiptFile, String filterSpec) {
        try {
            List<String> adbLogCommand = new ArrayList<>();
            adbLogCommand.add("logcat");
            adbLogCommand.add("-d");
            adbLogCommand.add("-f");
            adbLogCommand.add(receiptFile);
            if (!TextUtils.isEmpty(filterSpec)) {
                // StringTokenizer splits on whitespace, so a filter such as "Tag:I *:S" adds two
                // separate arguments, "Tag:I" and "*:S".
                StringTokenizer filterTokens = new StringTokenizer(filterSpec);
                while (filterTokens.hasMoreTokens()) {
                    adbLogCommand.add(filterTokens.nextToken());
                }
            }
            Slog.i("soti-mdm-service", "[collectAdbLogSync] >> " + TextUtils.join(" ", adbLogCommand));
            Slog.i("soti-mdm-service", String.format("+++++++++++++ %s ++++++++++++++++++", Calendar.getInstance().getTime().toString()));
            Slog.i("soti-mdm-service", "Device Info: \n" +
                    String.format("%s|%s|%s\n", Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE) +
                    String.format("%s|%s|%s\n", Build.BRAND, Build.DEVICE, Build.SERIAL) +
                    String.format("%s\n", Build.FINGERPRINT));
            Slog.i("soti-mdm-service", "++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n");
            // waitFor blocks the current thread until logcat exits; the exit code is only logged.
            int result = Runtime.getRuntime().exec(adbLogCommand.toArray(new String[0])).waitFor();
            Slog.i("soti-mdm-service", ">>> [collectAdbLogSync] result: " + result);
            // True means the process was started and waited on, whatever its exit code.
            return true;
        } catch (Exception e) {
            Slog.e("soti-mdm-service", "[collectAdbLogSync] failed, err=", e);
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return loggerStub;
    }

    private class LoggerStub extends IEnterpriseLogger.Stub {

        private void requirePermission(String permission) {
            SotiApiPackageUtil.checkCallerPermission(SotiLogService.this, permission);
        }

        @Override
        public void dumpLog(String dstFile, String filterSpec, boolean isAsync) throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            try {
                // Only a task in the RUNNING state is cancelled; a finished one is simply replaced
                // below.
                cancelRunningLogTask();
                if (isAsync) {
                    collectLogTask = new CollectLogTask(dstFile, filterSpec);
                    // The task keeps its path and filter from the constructor, so execute is
                    // called with no arguments.
                    collectLogTask.execute();
                } else {
                    // Runs on the binder thread, so the client's call does not return until logcat
                    // finishes.
                    collectAdbLogSync(dstFile, filterSpec);
                }
            } catch (Exception e) {
                // Failures are logged and not passed back, so the client cannot tell whether the
                // dump worked.
                Slog.w("soti-mdm-service", "Exception while log dumping, err=" + e);
            }
        }

        @Override
        public void clearLog() throws RemoteException {
            requirePermission(ApiPermissions.MDM_USE_ENTERPRISE_MNGT);
            try {
                // Waited for, then destroyed, so that the process and its pipes are released.
                final Process logcat = Runtime.getRuntime().exec("logcat -c");
                try {
                    logcat.waitFor();
                } finally {
                    logcat.destroy();
                }
            } catch (IOException | InterruptedException e) {
                Slog.w("soti-mdm-service", "[clearLog] Exception: " + e);
                // Failures here, unlike in dumpLog, are passed to the client as a RemoteException
                // carrying the original message.
                throw new RemoteException(e.getMessage());
            }
        }

    }

    /**
     * Created with the instance, so onBind always returns this same binder.
     */
    private final IBinder loggerStub = new LoggerStub();

    private void cancelRunningLogTask() {
        // cancel(true) may interrupt the worker thread; the field is cleared only when a running
        // task was cancelled.
        if (collectLogTask != null && collectLogTask.getStatus() == AsyncTask.Status.RUNNING) {
            collectLogTask.cancel(true);
            collectLogTask = null;
        }
    }

    /**
     * Written only by dumpLog, on whatever binder thread handles the call; it holds the most
     * recent async dump.
     */
    private transient CollectLogTask collectLogTask;

    /**
     * Static so the task holds only its path and filter, not the service.
     */
    static private final class CollectLogTask extends AsyncTask<String, Void, Boolean> {
        private final String outputPath;
        private final String filter;

        private CollectLogTask(String outputPath, String filter) {
            this.outputPath = outputPath;
            this.filter = filter;
        }

        @Override
        protected Boolean doInBackground(String... args) {
            return SotiLogService.collectAdbLogSync(outputPath, filter);
        }
    }
}
