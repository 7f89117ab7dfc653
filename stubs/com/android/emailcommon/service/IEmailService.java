/*
 * Stand-in for the e-mail app's com.android.emailcommon.service.IEmailService: the binder
 * interface of an e-mail protocol service, with the one call the agent makes. Only a local Stub.
 */
package com.android.emailcommon.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEmailService extends IInterface {

    Bundle validate(HostAuthCompat hostAuth) throws RemoteException;

    abstract class Stub extends Binder implements IEmailService {
        private static final String DESCRIPTOR = "com.android.emailcommon.service.IEmailService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IEmailService asInterface(final IBinder binder) {
            // A binder from another process gives null here, where AIDL's generated asInterface
            // would wrap it in a proxy.
            final IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IEmailService ? (IEmailService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
