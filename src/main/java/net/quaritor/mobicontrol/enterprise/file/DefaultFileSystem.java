package net.quaritor.mobicontrol.enterprise.file;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DefaultFileSystem {
    /**
     * Create directory from a given path
     *
     * @param path the path to be created
     * @return true if success
     */
    public boolean createDirectory(final String path) {
        final File pathToCreate = new File(path);
        // Returns false when the directory already exists as well as on failure.
        return pathToCreate.mkdirs();
    }

    /**
     * Rename a file from a given path
     *
     * @param fromFilePath original file path
     * @param toFilePath   file path as new file name
     * @return true if success
     */
    public boolean renameFile(final String fromFilePath, final String toFilePath) {
        final File existingFile = new File(fromFilePath);
        final File newFile = new File(toFilePath);
        // Returns false instead of throwing on failure; behaviour across filesystems depends on
        // the platform.
        return existingFile.renameTo(newFile);
    }

    /**
     * Delete file from a path
     *
     * @param path file path to be deleted
     * @return true if success
     */
    public boolean deleteFile(final String path) {
        final File fileToDelete = new File(path);
        return fileToDelete.delete();
    }

    /**
     * Copy file to a new location
     *
     * @param fromFilePath original file path
     * @param toFilePath   new file path
     * @throws IOException IOException
     */
    public void copyFile(final String fromFilePath,
                         final String toFilePath) throws IOException {
        // make sure that all parent folders of the target file exists
        ensureParentDirectory(toFilePath);

        // write to new file
        copyFileContents(fromFilePath, toFilePath);
    }

    /**
     * Creates the parent folder of the given file if it does not exist yet
     */
    private static void ensureParentDirectory(final String fullFilePath)
            throws IOException {
        final File targetFile = new File(fullFilePath);
        final File targetParentFolder = targetFile.getParentFile();
        if (targetParentFolder != null && !targetParentFolder.exists()) {
            Log.d("soti-mdm-service",
                "target file parent folder doesn't exist - '{}' - creating" + targetParentFolder.getAbsolutePath());
            boolean createParentSuccess = targetParentFolder.mkdirs();
            // mkdirs can return false if another process created the folder first, which is then
            // reported as a failure.
            if (!createParentSuccess) {
                throw new IOException("failed to create parent folder");
            }
        }
    }

    private static void copyFileContents(final String sourcePath, final String targetPath)
            throws IOException {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(sourcePath));
            // The target is truncated if it exists.
            outputStream = new BufferedOutputStream(new FileOutputStream(targetPath));

            IOUtils.copyStream(inputStream, outputStream);
        } finally {
            // The input is closed first; if closing it throws, the output is not closed or
            // flushed.
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }
}
