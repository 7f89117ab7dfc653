/*
 * Binds to the email client's service and runs account validation against it, copying the
 * service's reply into a Bundle the caller supplies. onConnected stores the bound IEmailService.
 * validate queues a task that calls that service, blocks until the task finishes, and then reads
 * the reply from the shared mReturn field.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Slog;

import com.android.emailcommon.Device;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.service.HostAuthCompat;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.ServiceProxy;

import java.io.IOException;

class EmailServiceProxy extends ServiceProxy {
    /* package */ static final String VALIDATE_BUNDLE_PROTOCOL_VERSION = "validate_protocol_version";
    /* package */ static final String VALIDATE_BUNDLE_RESULT_CODE = "validate_result_code";

    private IEmailService iEmailService;
    private Object mReturn; 

    /**
     * A failure to read the device id is only logged, so construction still goes on and the temp
     * directory is set from the context.
     */
    EmailServiceProxy(Context context, Intent intent) {
        super(context, intent);
        try {
            Device.getDeviceId(context);
        } catch (IOException e) {
            Slog.w("soti-mdm-service", "Get device id, err=" + e);
        }
        TempDirectory.setTempDirectory(context);
    }

    void validate(Bundle bundle, final HostAuthCompat hostAuth) throws RemoteException {
        setTask(new ProxyTask() {
            @Override
            public void run() throws RemoteException {
                // Relies on onConnected having set iEmailService before the task runs; the reply
                // is kept in mReturn for the waiting caller.
                mReturn = iEmailService.validate(hostAuth);
            }}, "validate");
        waitForCompletion();
        // A null reply is reported as result code 0, which EmailErrorCode maps to
        // UNSPECIFIED_EXCEPTION.
        if (mReturn == null) {
            bundle.putInt(VALIDATE_BUNDLE_RESULT_CODE, 0);
        } else {
            Bundle returnBundle = (Bundle) mReturn;
            // The reply may hold Policy objects, so it needs a class loader that can unparcel them
            // before putAll reads its contents.
            returnBundle.setClassLoader(Policy.class.getClassLoader());
            bundle.putAll(returnBundle);
            Slog.v("soti-mdm-service", "validate returns " + bundle.getInt(VALIDATE_BUNDLE_RESULT_CODE));
        }
    }   

    @Override
    public void onConnected(IBinder binder) {
        iEmailService = IEmailService.Stub.asInterface(binder);
    }

}
