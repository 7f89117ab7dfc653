/*
 * Stand-in for the e-mail app's com.android.emailcommon.service.ServiceProxy: binds the intent of
 * an e-mail service, hands the binder to onConnected, runs the task on it and unbinds.
 * waitForCompletion returns when the task is done, at once when nothing can be bound, or when no
 * service answered in time.
 */
package com.android.emailcommon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ServiceProxy {
    private static final long TIMEOUT_SECONDS = 10;

    public interface ProxyTask {
        void run() throws RemoteException;
    }

    private final Context context;
    private final Intent intent;
    private final CountDownLatch done = new CountDownLatch(1);
    private ProxyTask task;
    private String name;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName component, final IBinder binder) {
            try {
                if (binder != null) {
                    // Runs the task on the thread that delivers the connection, where the e-mail
                    // app's class runs it in a separate task.
                    onConnected(binder);
                    task.run();
                }
            } catch (final RemoteException | RuntimeException e) {
                Log.w("ServiceProxy", name + " failed: " + e);
            } finally {
                context.unbindService(this);
                done.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName component) {
            done.countDown();
        }
    };

    public ServiceProxy(final Context context, final Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public abstract void onConnected(IBinder binder);

    protected boolean setTask(final ProxyTask task, final String name) {
        this.task = task;
        this.name = name;
        final boolean bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            done.countDown();
        }
        return bound;
    }

    protected void waitForCompletion() {
        try {
            done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
