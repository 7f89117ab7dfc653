package net.quaritor.mobicontrol.enterprise.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileWrapper {
    private final RandomAccessFile file;

    /**
     * Creates a wrapper for a Random Access File.
     *
     * @param filePath the file in question.
     * @throws FileNotFoundException
     */
    RandomAccessFileWrapper(final String filePath) throws FileNotFoundException {
        // "rw" opens for reading and writing and creates the file when missing.
        file = new RandomAccessFile(new File(filePath), "rw");
    }

    /**
     * Sets the offset, measured from the beginning of this file, at which the
     * next read or write occurs. The offset may be set beyond the end of the
     * file.
     *
     * @param position the position to seek.
     * @throws java.io.IOException if the im-plementation has detected a previous error
     */
    public void seek(final long position) throws IOException {
        // Seeking past the end does not grow the file until a write occurs.
        file.seek(position);
    }

    /**
     * Writes a sub array of bytes to this file starting from the specified
     * offset.
     *
     * @param bytes  the data bytes
     * @param offset the starting offset
     * @param len    the number of bytes
     * @throws java.io.IOException if an IO error occurs while writing to the file.
     */
    public void write(final byte[] bytes, final int offset, final int len) throws IOException {
        file.write(bytes, offset, len);
    }

    /**
     * Synchronizes the file descriptor with the contents of the file so far.
     * Each buffer is flushed so the data to disk synchronously,blocks until it
     * completes so use this call only when the data is crucial.
     *
     * @throws java.io.IOException If the file descriptor is invalid.
     */
    public void sync() throws IOException {
        // Forces written data to the device and blocks until done.
        file.getFD().sync();
    }

    /**
     * Close the file.
     *
     * @throws java.io.IOException if there is an IO error.
     */
    public void close() throws IOException {
        file.close();
    }

}
