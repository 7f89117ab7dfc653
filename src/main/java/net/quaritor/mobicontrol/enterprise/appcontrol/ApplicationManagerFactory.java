/*
 * Creates a single shared ApplicationManager on first request and returns it afterwards. The
 * provider builds one AppActivityGuard with a Handler on the context's main looper, wraps it in
 * the activity controller variant that fits the running API level, and passes both the guard and
 * controller to ApplicationManagerImpl, so the controller and the manager share the same guard.
 */
package net.quaritor.mobicontrol.enterprise.appcontrol;

import android.app.IActivityController;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

public final class ApplicationManagerFactory {

    private ApplicationManagerFactory() {}

    private static ApplicationManager instance = null;

    /**
     * Synchronized on the class, so concurrent first calls still create one instance. Only the
     * first caller's context is used; later contexts are ignored.
     */
    public synchronized static ApplicationManager getInstance(final Context ctx) {
        if (null == ApplicationManagerFactory.instance) {
            // The Handler is bound to the main looper, so work posted through it runs on the main
            // thread.
            ApplicationManagerFactory.instance = new ApplicationServiceProvider(ctx, new Handler(ctx.getMainLooper())).get();
        }

        return ApplicationManagerFactory.instance;
    }


    private static class ApplicationServiceProvider implements Provider<ApplicationManager> {

        private final Context context;
        private final Handler handler;

        ApplicationServiceProvider(final Context context, final Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        public ApplicationManager get() {
            Log.d("soti-mdm-service", "[ApplicationServiceProvider][get]");
            final AppActivityGuard activityGuard = new AppActivityGuard(context, handler);
            final IActivityController.Stub stub;
            // Levels strictly above KitKat get ActivityController50; KitKat and below get
            // ActivityController40.
            if (Build.VERSION.SDK_INT > AndroidVersionInfo.KITKAT.getApiLevel()) {
                stub = new ActivityController50(activityGuard);
            } else {
                stub = new ActivityController40(activityGuard);
            }
            return new ApplicationManagerImpl(context, stub, activityGuard);
        }
    }
}
