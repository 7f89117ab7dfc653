/*
 * Contract for checking, granting, revoking and setting flags on a named permission of an app
 * package; the three changing calls report failure as RemoteException.
 */
package net.quaritor.mobicontrol.enterprise.permission;

import android.os.RemoteException;

public interface PermissionManager {
	int checkPermission(String packageName, String permission);
	void grantPermission(String packageName, String permission) throws RemoteException;
	void revokePermission(String packageName, String permission) throws RemoteException;
	void setPermissionFlags(String packageName, String permission, int mask, int flags) throws RemoteException;
}
