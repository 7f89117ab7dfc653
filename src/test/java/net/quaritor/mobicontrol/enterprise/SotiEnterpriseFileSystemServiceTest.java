/*
 * Binds the file-system service through Agent.bind and drives it through its AIDL interface, with
 * all paths placed under a per-test temporary folder. The tests cover creating directories,
 * renaming, copying and deleting files, and how failures are reported. They also write positioned
 * blocks to a random-access file, first from one thread and then from two. The calls name the file
 * by its path from createRandomAccessFile through writeFileBlock and syncFile to close.
 */
package net.quaritor.mobicontrol.enterprise;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.mobicontrol.Agent;
import net.quaritor.mobicontrol.Callers;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SotiEnterpriseFileSystemServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private IEnterpriseFileSystemService service;

    @Before
    public void bind() {
        // Sets the caller up as a platform-signed partner before binding, so that the service's
        // caller check admits every call in these tests.
        Callers.platformSignedPartner(RuntimeEnvironment.getApplication());
        service = IEnterpriseFileSystemService.Stub.asInterface(Agent.bind(SotiEnterpriseFileSystemService.class));
    }

    private String path(final String name) {
        // Resolves a relative name against the temporary folder, which JUnit deletes after each
        // test. Nothing written here outlives the test.
        return new File(folder.getRoot(), name).getPath();
    }

    @Test
    public void directoriesRenameCopyAndDelete() throws Exception {
        // createDirectory must create the missing parent "a" as well. The next step writes a file
        // directly into "a" without creating it.
        assertTrue(service.createDirectory(path("a/b")));
        assertTrue(new File(path("a/b")).isDirectory());
        Files.write(new File(path("a/one.txt")).toPath(), "text".getBytes(StandardCharsets.UTF_8));
        assertTrue(service.renameFile(path("a/one.txt"), path("a/two.txt")));
        // copyFile returns nothing, so success is checked by reading the copy's text back.
        service.copyFile(path("a/two.txt"), path("a/b/three.txt"));
        assertEquals("text", new String(Files.readAllBytes(new File(path("a/b/three.txt")).toPath()), StandardCharsets.UTF_8));
        assertTrue(service.delete(path("a/two.txt")));
        assertFalse(new File(path("a/two.txt")).exists());
    }

    @Test
    public void failingCallsAnswerFalseOrRemoteException() throws Exception {
        // The two failure styles differ: rename answers false for a missing source, while copy
        // throws RemoteException.
        assertFalse(service.renameFile(path("missing"), path("other")));
        assertThrows(RemoteException.class, () -> service.copyFile(path("missing"), path("copy")));
    }

    @Test
    public void randomAccessBlocksAreWrittenAtTheirPositions() throws Exception {
        final String file = path("blocks.bin");
        assertTrue(service.createRandomAccessFile(file));
        // The arguments are path, file position, buffer, offset and count. Offset 1 and count 3
        // skip the leading 9 and write 5, 6 and 7 at positions 4 to 6. The file then runs past a
        // gap that the next write fills.
        service.writeFileBlock(file, 4, new byte[] {9, 5, 6, 7}, 1, 3);
        // Fills positions 0 to 3, giving the seven bytes 1 to 7 in file order.
        service.writeFileBlock(file, 0, new byte[] {1, 2, 3, 4}, 0, 4);
        service.syncFile(file);
        service.close(file);
        // A second close of a file that is already closed is expected to pass without an
        // exception.
        service.close(file);
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7}, Files.readAllBytes(new File(file).toPath()));
    }

    @Test
    public void blocksFromTwoBinderThreadsLandAtTheirPositions() throws Exception {
        final String file = path("shared.bin");
        service.createRandomAccessFile(file);
        // Two pool threads call the service concurrently on the same path, as two binder threads
        // would.
        final ExecutorService binderThreads = Executors.newFixedThreadPool(2);
        final List<Future<?>> writers = new ArrayList<>();
        // The thread with first = 0 writes byte 1 at even positions and the one with first = 1
        // writes byte 2 at odd positions, 2000 single-byte writes each, up to position 3999. If
        // the position and the write were not kept together per call, bytes could land at the
        // other thread's positions.
        for (final int first : new int[] {0, 1}) {
            writers.add(binderThreads.submit(() -> {
                for (int position = first; position < 4000; position += 2) {
                    service.writeFileBlock(file, position, new byte[] {(byte) (first + 1)}, 0, 1);
                }
                return null;
            }));
        }
        for (final Future<?> writer : writers) {
            // get waits for each writer and rethrows any exception raised inside it, so a failed
            // service call fails the test.
            writer.get();
        }
        binderThreads.shutdown();
        // The file is closed before its bytes are read back from disk.
        service.close(file);
        final byte[] written = Files.readAllBytes(new File(file).toPath());
        for (int position = 0; position < 4000; position++) {
            // Position 6 must hold 1 and position 7 must hold 2.
            assertEquals(position % 2 + 1, written[position]);
        }
    }
}
