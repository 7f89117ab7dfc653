package net.quaritor.mobicontrol.enterprise.file;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for I/O operation.
 */
public class IOUtils {
    public static final int BUFFER_SIZE = 8192;

    /**
     * Copy from InputStream to OutputStream
     *
     * @param istream InputStream
     * @param ostream OutputStream
     * @throws IOException IOException
     */
    public static void copyStream(final InputStream istream,
                                  final OutputStream ostream) throws IOException {
        final byte[] buffer = new byte[BUFFER_SIZE];
        int nread = istream.read(buffer);
        // Stops on -1 at end of stream and also on a read of zero bytes.
        while (nread > 0) {
            ostream.write(buffer, 0, nread);
            nread = istream.read(buffer);
        }
    }

    /**
     * Close a stream if it is not null
     *
     * @param stream the stream
     * @throws IOException IOException
     */
    public static void closeQuietly(final Closeable stream) throws IOException {
        if (stream != null) {
            stream.close();
        }
    }

}
