/*
 * Application control operations: clearing an app's data, force-stopping it, checking whether it
 * runs, and collecting process CPU and memory information.
 */
package net.quaritor.mobicontrol.androidplus.appcontrol;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.List;

public interface ApplicationManager {

    boolean wipeApplicationData(String packageName);

    void forceStopPackage(String packageName);

    boolean isApplicationRunning(String packageName);

    List<ActivityManager.RunningAppProcessInfo> getRunningApplicationProcesses();

    CpuUsageInfo getRunningProcessCpuUsageInfos();

    Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids);

}
