/*
 * Supplies a PermissionManager chosen by the running API level: from Marshmallow up a reflective
 * service, below it a manager that reports every permission as granted. Each get() builds a new
 * instance.
 */
package net.quaritor.mobicontrol.enterprise.permission;

import android.content.Context;
import android.os.Build;

import com.google.inject.Provider;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

public class PermissionServiceProvider implements Provider<PermissionManager> {
	private final Context context;

	public PermissionServiceProvider(Context context) {
		this.context = context;
	}

	@Override
	public PermissionManager get() {
		if (Build.VERSION.SDK_INT >= AndroidVersionInfo.MARSHMALLOW.getApiLevel()) {
			return new PermissionService60(context);
		} else {
			return new NoOpPermissionManager();
		}
	}
}
