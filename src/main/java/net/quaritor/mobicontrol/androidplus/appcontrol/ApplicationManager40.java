/*
 * Implements application control on top of the system `ActivityManager`, which is fetched once in
 * the constructor. Most methods catch every exception, log it and return a neutral value such as
 * false or an empty list. CPU usage comes from running `dumpsys cpuinfo` and parsing its text
 * output line by line with `parseCpuUsageLine`, which turns each per-process percentage line into
 * a record.
 */
package net.quaritor.mobicontrol.androidplus.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplicationManager40 implements ApplicationManager {
    private final ActivityManager activityManager;

    ApplicationManager40(Context context) {
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public boolean wipeApplicationData(final String packageName) {
        boolean status = false;
        try {
            // The second argument is null, so no completion callback is registered. The result is
            // only the immediate boolean from the call.
            status = activityManager.clearApplicationUserData(packageName, null);
            if (!status) {
                Log.e("soti-mdm-service", "Failed clearing user data");
            }
        } catch (Exception err) {
            // Any exception is logged and the method returns false.
            Log.e("soti-mdm-service", "[wipeApplicationData], err=" + err);
        }
        return status;
    }

    @Override
    public void forceStopPackage(String packageName) {
        try {
            activityManager.forceStopPackage(packageName);
        } catch (Exception err) {
            Log.e("soti-mdm-service", "[forceStopPackage], err=" + err);
        }
    }

    @Override
    public boolean isApplicationRunning(String packageName) {
        try {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : appProcesses) {
                // The process name must equal the package name exactly, so a process called
                // "com.example:remote" does not count as running for "com.example". If the process
                // list is null, the exception is caught and the method returns false.
                if (info.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception err) {
            Log.e("soti-mdm-service", "[isApplicationRunning], err=" + err);
        }
        return false;
    }

    @Override
    public List<ActivityManager.RunningAppProcessInfo> getRunningApplicationProcesses() {
        List<ActivityManager.RunningAppProcessInfo> list;
        try {
            list = activityManager.getRunningAppProcesses();
        } catch (Exception err) {
            // On failure the caller gets an empty list instead of an exception.
            list = Collections.emptyList();
            Log.e("soti-mdm-service", "[getRunningApplicationProcesses], err=" + err);
        }
        return list;
    }

    @Override
    public CpuUsageInfo getRunningProcessCpuUsageInfos() {

        ArrayList<ProcessCpuUsageInfo> processCpuUsageInfos = new ArrayList<ProcessCpuUsageInfo>();
        BufferedReader processOutput = null;
        Process process = null;
        try {
            // The command's standard output is read line by line. The reader is closed and the
            // process destroyed in the finally block, whether parsing succeeds or fails.
            process = Runtime.getRuntime().exec("dumpsys cpuinfo");
            processOutput = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = processOutput.readLine()) != null) {
                parseCpuUsageLine(line, processCpuUsageInfos);
            }
        } catch (Exception err) {
            // A line that throws during parsing ends the loop. The records gathered up to that
            // line are still returned.
            Log.e("soti-mdm-service", "[getProcessCpuUsageInfo], err=" + err);
        } finally {
            if (processOutput != null) {
                try {
                    processOutput.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return CpuUsageInfo.newBuilder().withProcessList(processCpuUsageInfos).build();
    }

    void parseCpuUsageLine(String line, List<ProcessCpuUsageInfo> processCpuUsageInfos) {
        // For the line "12% 1234/system_server: 8% user + 4% kernel / faults: 100 minor 2 major",
        // the tokens are [0]="12%", [1]="1234/system_server:", [2]="8%", [5]="4%", [9]="100" and
        // [11]="2".
        String[] infoData = line.trim().split(" ");
        String usageTotalPercent = infoData[0];
        String command = infoData[1];
        // Lines without a percentage in their first token, such as headers, are skipped. The
        // "TOTAL:" summary line is also skipped.
        if (usageTotalPercent.contains("%") && !command.contains("TOTAL")) {
            ProcessCpuUsageInfo.AddedStatus addedStatus;
            // A leading "+" or "-" on the percentage marks a process as added or removed; a bare
            // number maps to DEFAULT.
            if (usageTotalPercent.startsWith("+")) {
                addedStatus = ProcessCpuUsageInfo.AddedStatus.ADDED;
            } else if (usageTotalPercent.startsWith("-")) {
                addedStatus = ProcessCpuUsageInfo.AddedStatus.REMOVED;
            } else {
                addedStatus = ProcessCpuUsageInfo.AddedStatus.DEFAULT;
            }
            float cpuUsageTotal = parsePercent(usageTotalPercent);
            // With "1234/system_server:", the text before the slash gives pid 1234. The name runs
            // up to the last character, which drops the trailing colon and gives "system_server".
            int pid = Integer.parseInt(command.substring(0, command.indexOf("/")));
            String processName = command.substring(command.indexOf("/") + 1, command.length() - 1);
            float cpuUsageUser = parsePercent(infoData[2]);
            float cpuUsageKernel = parsePercent(infoData[5]);

            int minorFaults = 0;
            // The fault counts are optional trailing tokens and default to 0 when the line is
            // shorter.
            if (infoData.length > 9) {
                minorFaults = Integer.parseInt(infoData[9]);
            }

            int majorFaults = 0;
            if (infoData.length > 11) {
                majorFaults = Integer.parseInt(infoData[11]);
            }

            processCpuUsageInfos.add(
                    ProcessCpuUsageInfo.newBuilder()
                            .withPid(pid)
                            .withProcessName(processName)
                            .withAddedStatus(addedStatus)
                            .withCpuUsageTotal(cpuUsageTotal)
                            .withCpuUsageUser(cpuUsageUser)
                            .withCpuUsageKernel(cpuUsageKernel)
                            .withMinorFaults(minorFaults)
                            .withMajorFaults(majorFaults)
                            .build()
            );
        }
    }

    @Override
    public Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        return activityManager.getProcessMemoryInfo(pids);
    }

    /**
     * Strips "+" and "%" before parsing, so "+12.5%" gives 12.5; a leading "-" is kept, so "-3%"
     * gives -3.0.
     */
    private static float parsePercent(String perc) {
        perc = perc.replace("+", "");
        perc = perc.replace("%", "");
        return Float.parseFloat(perc);
    }

}
