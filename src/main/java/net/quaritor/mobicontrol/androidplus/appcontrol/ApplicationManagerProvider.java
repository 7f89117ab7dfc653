/*
 * Creates a new `ApplicationManager40` for the stored context on every `get()` call; instances are
 * not cached or shared.
 */
package net.quaritor.mobicontrol.androidplus.appcontrol;

import android.content.Context;

import com.google.inject.Provider;

// API provider for application management
public class ApplicationManagerProvider implements Provider<ApplicationManager> {
    private final Context context;

    public ApplicationManagerProvider(Context context) {
        this.context = context;
    }

    @Override
    public ApplicationManager get() {
        return new ApplicationManager40(context);
    }
}
