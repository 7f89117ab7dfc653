package net.quaritor.mobicontrol.androidplus.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationManager40Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void runningProcessesComeFromTheActivityManager() {
        final ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.mail";
        process.pid = 1234;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        final ApplicationManager manager = new ApplicationManagerProvider(app).get();
        assertEquals(1, manager.getRunningApplicationProcesses().size());
        assertTrue(manager.isApplicationRunning("com.example.mail"));
        assertFalse(manager.isApplicationRunning("com.example.other"));
    }

    @Test
    public void cpuInfoLinesAreParsed() {
        final ApplicationManager40 manager = new ApplicationManager40(app);
        final List<ProcessCpuUsageInfo> infos = new ArrayList<>();
        manager.parseCpuUsageLine("  12% 1234/system_server: 8% user + 4% kernel / faults: 300 minor 2 major", infos);
        manager.parseCpuUsageLine("  +0.5% 4321/com.example.new: 0.3% user + 0.2% kernel", infos);
        manager.parseCpuUsageLine("  -1% 99/com.example.gone: 1% user + 0% kernel", infos);
        manager.parseCpuUsageLine("20% TOTAL: 12% user + 8% kernel", infos);
        assertEquals(3, infos.size());
        assertEquals(ProcessCpuUsageInfo.newBuilder().withPid(1234).withProcessName("system_server").withCpuUsageTotal(12)
                .withCpuUsageUser(8).withCpuUsagKernel(4).withMinorFaults(300).withMajorFaults(2).build(), infos.get(0));
        assertEquals(ProcessCpuUsageInfo.AddedStatus.ADDED, infos.get(1).addedStatus);
        assertEquals(ProcessCpuUsageInfo.AddedStatus.REMOVED, infos.get(2).addedStatus);
        assertEquals(-1f, infos.get(2).cpuUsageTotal, 0f);
    }
}
