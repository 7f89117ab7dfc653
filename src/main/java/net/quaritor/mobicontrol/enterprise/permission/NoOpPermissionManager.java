package net.quaritor.mobicontrol.enterprise.permission;

import android.content.pm.PackageManager;
import android.os.RemoteException;

/**
 * No-op implementation of {@link PermissionManager} used on APIs < 23
 */
class NoOpPermissionManager implements PermissionManager {
	@Override
	public int checkPermission(final String packageName, final String permission) {
		// Every permission reads as granted on these releases.
		return PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void grantPermission(final String packageName, final String permission) {
	}

	@Override
	public void revokePermission(final String packageName, final String permission) {
	}

	@Override
	public void setPermissionFlags(final String packageName, final String permission, final int mask, final int flags)
			throws RemoteException {
	}
}
