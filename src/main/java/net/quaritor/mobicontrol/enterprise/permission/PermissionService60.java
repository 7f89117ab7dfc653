/*
 * Changes the runtime permissions of other packages by calling PackageManager methods found by
 * reflection on its runtime class, acting for the user of the current binder caller. Grant and
 * revoke share one path that picks the method name from a private mode enum. Flag updates use a
 * second reflective call with a different argument order. Reflection failures are logged and
 * rethrown as RemoteException carrying only the message, so callers see one exception type.
 */
package net.quaritor.mobicontrol.enterprise.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class PermissionService60 implements PermissionManager {
	private final Context context;

	PermissionService60(final Context context) {
		this.context = context;
	}

	@Override
	public int checkPermission(final String packageName, final String permission) {
		// PackageManager takes the permission first and the package second, the reverse of this
		// interface.
		return context.getPackageManager().checkPermission(permission, packageName);
	}

	@Override
	public void grantPermission(final String packageName, final String permission) throws RemoteException {
		try {
			applyPermissionMode(packageName, permission, PermissionMode.PERMISSION_MODE_GRANT);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			Log.w("soti-mdm-service",
					String.format("[PermissionService60][grantPermission] Failed to grant permission %s to %s, err=%s",
									permission, packageName, e));
			// Only the message is kept; the cause and stack trace of e are dropped.
			throw new RemoteException(e.getMessage());
		}
	}

	@Override
	public void revokePermission(final String packageName, final String permission) throws RemoteException {
		try {
			applyPermissionMode(packageName, permission, PermissionMode.PERMISSION_MODE_DENY);
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
			Log.w("soti-mdm-service",
					String.format("[PermissionService60][grantPermission] Failed to deny permission %s from %s, err=%s",
									permission, packageName, e));
			throw new RemoteException(e.getMessage());
		}
	}

	@Override
	public void setPermissionFlags(final String packageName, final String permission, final int mask, final int flags)
			throws RemoteException {
		final PackageManager pm = context.getPackageManager();
		// The calling user handle selects which user's permission state is changed; outside a
		// binder call it is this process's own user.
		final UserHandle user = Binder.getCallingUserHandle();
		try {
			invokeUpdatePermissionFlags(packageName, permission, user, pm, mask, flags);
		} catch (final Exception e) {
			Log.w("soti-mdm-service",
					String.format("[PermissionService60][setPermissionFlags] Failed to setFlags permission %s on %s, err=%s",
									permission, packageName, e));
			throw new RemoteException(e.getMessage());
		}
	}

	private void applyPermissionMode(final String packageName, final String permission, final PermissionMode mode)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		final PackageManager pm = context.getPackageManager();
		final UserHandle user = Binder.getCallingUserHandle();
		Log.i("soti-mdm-service",
				String.format("[PermissionService60][setPermissionForPackage] perm-mode=%s, perm=%s, pkg=%s",
						mode.name(), permission, packageName));
		invokeRuntimePermissionMethod(packageName, permission, mode, user, pm);
	}

	private void invokeUpdatePermissionFlags(final String packageName, final String permission, final UserHandle user,
			final PackageManager pm, final int mask, final int flags)
					throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// getDeclaredMethod searches only the concrete class of pm, not its superclasses, so a
		// method declared higher up raises NoSuchMethodException.
		final Method method = pm.getClass().getDeclaredMethod("updatePermissionFlags",
								String.class, String.class, int.class, int.class, UserHandle.class);

		// Here the permission comes before the package name, unlike the grant and revoke call.
		method.invoke(pm, permission, packageName, mask, flags, user);
	}

	private void invokeRuntimePermissionMethod(final String packageName, final String permission, final PermissionMode mode,
			final UserHandle user, final PackageManager pm) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		final Method method = pm.getClass()
									.getDeclaredMethod(getRuntimePermissionMethodName(mode),
														String.class, String.class, UserHandle.class);

		method.invoke(pm, packageName, permission, user);
	}

	/**
	 * Any mode other than GRANT maps to the revoke method, so DENY is handled only by that default
	 * branch.
	 */
	private String getRuntimePermissionMethodName(final PermissionMode mode) {
		return (mode == PermissionMode.PERMISSION_MODE_GRANT) ? "grantRuntimePermission" : "revokeRuntimePermission";
	}

	private enum PermissionMode {
		PERMISSION_MODE_GRANT,
		PERMISSION_MODE_DENY;
	}
}
