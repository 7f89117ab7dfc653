package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Callback for monitoring the results of a package installation.
 */
public class SotiPackageInstallObserver extends IPackageInstallObserver.Stub {
    private final Logger logger;
    private final CountDownLatch latch;
    private int returnCode;

    private static final int INSTALL_FAILED_INTERNAL_ERROR = -110;
    private static final int LATCH_TIMEOUT = 600;

    public SotiPackageInstallObserver(final Logger logger) {
        this.logger = logger;
        // The count is 1, so a single installation callback releases waitForResult.
        this.latch = new CountDownLatch(1);
        // Holds -110 as the failure result until a callback arrives, and that is what a timeout
        // returns.
        this.returnCode = INSTALL_FAILED_INTERNAL_ERROR;
    }

    /* Callback when package installation is finished */
    @Override
    public void packageInstalled(String packageName, int code) throws RemoteException {
        // Only a positive code is logged as success.
        if (code > 0) {
            logger.log(Level.FINE, String.format("[SotiPackageInstallObserver][packageInstalled] " +
                    "Application [%s] installed successfully",
                    packageName));

        } else {
            logger.log(Level.FINE, String.format(Locale.getDefault(),
                    "[SotiPackageInstallObserver][packageInstalled] Application [%s] installation failed. Error code [%d]",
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
     * @return Package installation return code
     * @throws RemoteException if remote call fails
     */
    public int waitForResult() throws RemoteException {
        // Waits at most 600 seconds, then returns whatever code is held by then.
        try {
            // Wait this count down latch for one callback object.
            // If it times out, it failed (probably no callback was made)
            boolean returnedBeforeTimeout = latch.await(LATCH_TIMEOUT, TimeUnit.SECONDS);
            if (!returnedBeforeTimeout) {
                logger.log(Level.FINE, "[SotiPackageInstallObserver][waitForResult] " +
                        "timeout reached (there was no callback)");
            }
        } catch (InterruptedException exception) {
            logger.log(Level.FINE, "[SotiPackageInstallObserver][waitForResult] " +
                    "interrupted: ", exception);
        }
        return returnCode;
    }
}
