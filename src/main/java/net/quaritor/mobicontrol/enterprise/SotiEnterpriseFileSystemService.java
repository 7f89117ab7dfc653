/*
 * Serves a bound binder that lets clients create, rename, delete and copy files, and write to a
 * file block by block through a per-path random-access handle. Every binder method runs the caller
 * permission check first, then hands off to DefaultFileSystem for whole-file operations or to
 * RandomAccessFileManager for handles. A handle's life runs from createRandomAccessFile through
 * writeFileBlock and syncFile to close, which closes it and drops it from the manager. Each
 * IOException is rethrown as a RemoteException, the exception type the binder passes back to the
 * calling process.
 */
package net.quaritor.mobicontrol.enterprise;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.FileNotFoundException;
import java.io.IOException;

import net.quaritor.mobicontrol.commons.SotiApiPackageUtil;
import net.quaritor.mobicontrol.enterprise.file.DefaultFileSystem;
import net.quaritor.mobicontrol.enterprise.file.RandomAccessFileManager;
import net.quaritor.mobicontrol.enterprise.file.RandomAccessFileWrapper;

public class SotiEnterpriseFileSystemService extends Service {

    /**
     * One binder instance is returned to every client, so all clients share the manager and file
     * system below.
     */
    IBinder iBinder = new FileSystemBinder();

    /**
     * Holds open handles keyed by path across calls and clients, so a handle opened in one call is
     * reused by later calls for the same path.
     */
    RandomAccessFileManager randomAccessFileManager = new RandomAccessFileManager();

    DefaultFileSystem defaultFileSystem = new DefaultFileSystem();

    @Override
    public IBinder onBind(final Intent intent) {
        return iBinder;
    }

    private class FileSystemBinder extends IEnterpriseFileSystemService.Stub {

        private void enforceCallerPermission() {
            // Called before any file access in every binder method, so if the check throws, no
            // file work is done.
            SotiApiPackageUtil.checkCallerPermission(SotiEnterpriseFileSystemService.this, null);
        }

        @Override
        public boolean createDirectory(final String filePath) {
            enforceCallerPermission();
            return defaultFileSystem.createDirectory(filePath);
        }

        @Override
        public boolean renameFile(final String fromFilePath, final String toFilePath) {
            enforceCallerPermission();
            return defaultFileSystem.renameFile(fromFilePath, toFilePath);
        }

        @Override
        public boolean delete(final String filePath) {
            enforceCallerPermission();
            return defaultFileSystem.deleteFile(filePath);
        }

        @Override
        public void copyFile(final String sourceFilePath, final String destinationFilePath) throws RemoteException {
            enforceCallerPermission();
            try {
                defaultFileSystem.copyFile(sourceFilePath, destinationFilePath);
            } catch (IOException e) {
                // Only the message crosses the binder; the cause and stack trace of the
                // IOException stay in this process.
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public boolean createRandomAccessFile(final String filePath) throws RemoteException {
            enforceCallerPermission();
            try {
                // The returned handle is not used here; the call opens or fetches it for later
                // block writes, and true is returned only when no exception occurred.
                randomAccessFileManager.getFile(filePath);
            } catch (FileNotFoundException e) {
                throw new RemoteException(e.getMessage());
            }
            return true;
        }

        @Override
        public void writeFileBlock(final String filePath, final long position, final byte[] data, final int offset, final int length) throws RemoteException {
            enforceCallerPermission();

            try {
                RandomAccessFileWrapper randomAccessFileWrapper = randomAccessFileManager.getFile(filePath);
                // Each write seeks to its own position first, so blocks may arrive out of order;
                // the handle is shared per path, so seek and write hold it together.
                synchronized (randomAccessFileWrapper) {
                    randomAccessFileWrapper.seek(position);
                    randomAccessFileWrapper.write(data, offset, length);
                }
            } catch (IOException e) {
                // A failure in seek or write surfaces to the caller as a RemoteException, and the
                // handle stays open in the manager.
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void syncFile(final String filePath) throws RemoteException {
            enforceCallerPermission();
            try {
                RandomAccessFileWrapper randomAccessFileWrapper = randomAccessFileManager.getFile(filePath);
                // The handle is fetched by path and synced outside any lock, unlike
                // writeFileBlock.
                randomAccessFileWrapper.sync();
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public void close(final String filePath) throws RemoteException {
            enforceCallerPermission();
            try {
                // Closing a path that has no handle does nothing and raises no error, rather than
                // letting getFile open a handle only to close it.
                if (randomAccessFileManager.isFileExist(filePath)) {
                    RandomAccessFileWrapper randomAccessFileWrapper = randomAccessFileManager.getFile(filePath);
                    randomAccessFileWrapper.close();
                    // Removed after closing so a later getFile for this path does not hand back
                    // the closed handle.
                    randomAccessFileManager.removeCachedFile(filePath);
                }
            } catch (IOException e) {
                throw new RemoteException(e.getMessage());
            }
        }
    }
}
