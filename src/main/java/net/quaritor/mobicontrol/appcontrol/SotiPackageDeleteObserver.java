package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.IPackageDeleteObserver;
import android.os.RemoteException;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Observer callback class */
public class SotiPackageDeleteObserver extends IPackageDeleteObserver.Stub {
    private final Logger logger;
    /**
     * The count is 1, so the first callback releases the waiter and any later callback has no
     * further effect on it.
     */
    private final CountDownLatch latch;
    private int returnCode;

    private static final int DELETE_FAILED_INTERNAL_ERROR = -1;
    private static final int DELETE_SUCCEEDED = 1;
    private static final int LATCH_TIMEOUT = 60;

    public SotiPackageDeleteObserver(final Logger logger) {
        this.logger = logger;
        this.latch = new CountDownLatch(1);
        // Keeps a failure code unless a callback arrives, so a timeout or an interrupt reports
        // failure.
        this.returnCode = DELETE_FAILED_INTERNAL_ERROR;
    }

    /** Callback when application deletion is finished */
    public void packageDeleted(final boolean succeeded) throws RemoteException {
        // This boolean form maps its result onto the class's own two codes, 1 for success and -1
        // for failure.
        if (succeeded) {
            logger.log(Level.FINE, "[SotiPackageDeleteObserver][packageDeleted] Application deleted successfully");
            returnCode = DELETE_SUCCEEDED;
        } else {
            logger.log(Level.FINE, "[SotiPackageDeleteObserver][packageDeleted] Application deletion failed.");
            returnCode = DELETE_FAILED_INTERNAL_ERROR;
        }
        latch.countDown();
    }


    /** Callback when application uninstallation is finished */
    @SuppressWarnings({"checkstyle:rightcurly",
        "checkstyle:emptyblock"
    })
    @Override
    public void packageDeleted(String packageName, int code)
            throws RemoteException {
        // Only a positive code counts as success, and the raw code is kept even when it is zero or
        // negative.
        if (code > 0) {
            logger.log(Level.FINE, String.format("[SotiPackageDeleteObserver][packageDeleted] " +
            "Application [%s] deleted successfully",
                    packageName));

        } else {
            logger.log(Level.FINE, String.format(Locale.getDefault(),
                    "[SotiPackageDeleteObserver][packageDeleted] Application [%s] deletion failed. Error code [%d]",
                    packageName, code));
        }

        // Keep the return code
        returnCode = code;

        // Notify that we have finished
        latch.countDown();
    }

    /**
     * Method allows to wait for callback result
     *
     * @return Package deletion return code
     * @throws RemoteException if remote call fails
     */
    public int waitForResult() throws RemoteException {
        // A timeout or an interrupt is only logged and never thrown, so the caller sees the
        // failure code still held in returnCode.
        try {
            // Wait this count down latch for one callback object.
            // If it times out, it failed (probably no callback was made)
            boolean returnedBeforeTimeout = latch.await(LATCH_TIMEOUT, TimeUnit.SECONDS);
            if (!returnedBeforeTimeout) {
                logger.log(Level.FINE, "[SotiPackageDeleteObserver][waitForResult] " +
                "timeout reached (there was no callback)");
            }
        } catch (InterruptedException exception) {
            // The thread's interrupt flag is not restored here.
            logger.log(Level.FINE, "[SotiPackageDeleteObserver][waitForResult] " +
                    "interrupted: ", exception);
        }
        return returnCode;
    }
}
