/*
 * Drives the log service through its AIDL interface against the log buffer file named by the
 * LOGCAT_BUFFER environment variable. Before each test the buffer is rewritten with three known
 * lines and the caller is given the partner permission. The tests check that a dump keeps only the
 * lines the filter admits, that clearing empties the buffer, and that a refused caller leaves all
 * three lines in place.
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.Agent;
import net.quaritor.mobicontrol.Callers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The logcat that the service runs is the stand-in stubs/bin/logcat over $LOGCAT_BUFFER. */
@RunWith(RobolectricTestRunner.class)
public class SotiLogServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The variable must be set. new File with a null path throws NullPointerException, so every
     * test would fail at construction.
     */
    private final File buffer = new File(System.getenv("LOGCAT_BUFFER"));
    private IEnterpriseLogger logger;

    @Before
    public void bind() throws Exception {
        Files.write(buffer.toPath(), Arrays.asList("I/soti-mdm-service(7): started", "D/soti-mdm-service(7): detail",
                "E/other(8): failure"), StandardCharsets.UTF_8);
        Callers.partnerWithPermission(RuntimeEnvironment.getApplication());
        logger = IEnterpriseLogger.Stub.asInterface(Agent.bind(SotiLogService.class));
    }

    @Test
    public void dumpLogWritesTheFilteredLogToTheFile() throws Exception {
        final File out = folder.newFile("dump.log");
        // In logcat filter syntax, "soti-mdm-service:I *:S" keeps that tag at Info and above and
        // silences every other tag. Only the "started" line passes: the D line is below Info and
        // the other tag is silenced.
        logger.dumpLog(out.getPath(), "soti-mdm-service:I *:S", false);
        assertEquals(Collections.singletonList("I/soti-mdm-service(7): started"), Files.readAllLines(out.toPath()));
    }

    @Test
    public void clearLogEmptiesTheBuffer() throws Exception {
        logger.clearLog();
        // Clearing may finish after clearLog returns. The test polls the buffer length every 20 ms
        // for up to five seconds before asserting that it is empty.
        final long deadline = System.currentTimeMillis() + 5000;
        while (buffer.length() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(0, buffer.length());
    }

    @Test
    public void refusedCallerCannotClearTheLog() throws Exception {
        // No package is registered for this uid, so the caller check must refuse it before the log
        // is touched.
        ShadowBinder.setCallingUid(20999);
        assertThrows(SecurityException.class, () -> logger.clearLog());
        final List<String> lines = Files.readAllLines(buffer.toPath());
        assertEquals(3, lines.size());
    }
}
