/*
 * Picks the telephony service manager for the running SDK level, building a new one on each get
 * call.
 */
package net.quaritor.mobicontrol.androidplus.telephony;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

/**
 * The implementation of Provider for {@link TelephonyServiceManager}
 */
public class TelephonyManagerProvider implements Provider<TelephonyServiceManager> {
    private Context context;

    public TelephonyManagerProvider(Context context){
        this.context = context;
    }

    @Override
    public TelephonyServiceManager get() {
        // At or above LOLLIPOP the manager reads and sets mobile data through TelephonyManager;
        // below it both calls throw SotiMdmUnsupportedException.
        if(Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel()){
            return new TelephonyServiceManager50(context);
        } else {
            return new TelephonyServiceManager40(context);
        }
    }
}
