/*
 * Static helpers for the email account code, grouped by job. Some check input: address validity,
 * failure codes and whether an account is Exchange. Some report results: they build a result
 * Bundle and broadcast it. Some make a package a device admin: they find its receiver, then enable
 * it through DPM or ask the user. The rest stop email background processes and turn an Account
 * into ContentValues for a provider update. No state is kept between calls.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.Slog;

import com.android.emailcommon.provider.Account;
import com.google.common.base.Optional;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;
import net.quaritor.mobicontrol.utils.SotiDeviceAdminUtils;

@SuppressWarnings("PMD")
final class EmailUtils {

	/**
	 * Private constructor so the class is only used through its static methods.
	 */
	private EmailUtils() {
	}

	// Android has a tool to validate email addresses - use that.
	@SuppressWarnings({"unused", "RedundantIfStatement", "SimplifiableIfStatement"})
	static boolean isValidEmailAddress(final CharSequence field) {
		// Null or empty input returns false without running the pattern.
		if (TextUtils.isEmpty(field)) {
			return false;
		} else {
			return Patterns.EMAIL_ADDRESS.matcher(field).matches();
		}
	}

	static void sendBundleBroadcast(final Context context, final Bundle bundle, final String action) {
		if (TextUtils.isEmpty(action)) {
			return;
		}
		final Intent intent = new Intent(action);
		// The extra key comes from the action, so action "a.RESULT" carries the bundle under
		// "a.RESULT.bundle"; an empty action sends nothing.
		intent.putExtra(action + ".bundle", bundle);
		context.sendBroadcast(intent);
	}

	static Bundle createResultBundle(final String email, final String type, final int result) {
		final Bundle bundle = new Bundle();
		bundle.putString(BaseEmailAccountInfo.EXTRA_CONFIG_EMAIL, email);
		bundle.putString(BaseEmailAccountInfo.EXTRA_CONFIG_TYPE, type);
		bundle.putInt(BaseEmailAccountInfo.EXTRA_CONFIG_RESULT, result);
		return bundle;
	}

	/**
	 * Both NO_ERROR and SECURITY_POLICIES_REQUIRED count as success; any other native code is a
	 * failure.
	 */
	static boolean isFailureCode(final int code) {
		return code != EmailErrorCode.NO_ERROR.getNativeError() &&
			code != EmailErrorCode.SECURITY_POLICIES_REQUIRED.getNativeError();
	}

	static Optional<ComponentName> findDeviceAdminReceiver(final Context context, final String packageName) {
		// Stays absent if the package is unknown, has no receivers, or none declares
		// BIND_DEVICE_ADMIN; the first matching receiver wins.
		Optional<ComponentName> deviceAdmin = Optional.absent();
		try {
			final ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(
				packageName, PackageManager.GET_RECEIVERS).receivers;
			if (receivers != null) {
				for (final ActivityInfo info : receivers) {
					if (!TextUtils.isEmpty(info.permission) && info.permission.equals(
						"android.permission.BIND_DEVICE_ADMIN")) {
						deviceAdmin = Optional.of(new ComponentName(packageName, info.name));
						break;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException exception) {
			// An unknown package is only logged, and the caller gets absent.
			Slog.w("soti-mdm-service", String.format(
				"No admin receiver component defined for pkg {%s}! Exception {%s}", packageName, exception));
		}
		return deviceAdmin;
	}

	/**
	 * With makeDeviceAdmin true it enables through DPM and checks the result, using the system
	 * prompt only if that did not take; with false it goes straight to the prompt.
	 */
	static void requestDeviceAdmin(final Context context, final ComponentName adminReceiver, boolean makeDeviceAdmin) {
		if (makeDeviceAdmin) {
			// Enable it directly via DPM; fall back to asking through the system UI
			Slog.i("soti-mdm-service", "Making email app for device admin through DPM");
			SotiDeviceAdminUtils.setDeviceAdminEnabled(context, adminReceiver, true);
			if (!SotiDeviceAdminUtils.isDeviceAdminEnabled(context, adminReceiver)) {
				Slog.w("soti-mdm-service", "Failed making email app for device admin through DPM");
				startDeviceAdminRequest(context, adminReceiver);
			}
		} else {
			startDeviceAdminRequest(context, adminReceiver);
		}
	}

	private static void startDeviceAdminRequest(final Context context, final ComponentName adminReceiver) {
		final Intent adminRequest = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		adminRequest.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiver);
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
		adminRequest.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		try {
			context.startActivity(adminRequest);
			Slog.i("soti-mdm-service", "Requesting email app for device admin");
		} catch (Exception exception) {
			Slog.e("soti-mdm-service", "Failed requesting email app for device admin, err=" + exception);
		}
	}

	static boolean isExchangeAccount(final BaseEmailAccountInfo accountInfo) {
		// True for an EasEmailAccountInfo instance or for any info whose accountType equals the
		// Exchange constant.
		return accountInfo instanceof EasEmailAccountInfo || EmailAccountManager.ACCOUNT_TYPE_EXCHANGE.equals(
			accountInfo.accountType);
	}

	/**
	 * For killing the email background processes.
	 *
	 * @param context     the context
	 * @param packageName the package for the background process
	 */
	static void killEmailBackgroundProcesses(final Context context, final String packageName) {
		// Only these two packages are ever killed; any other name is ignored.
		if ("com.android.exchange".equals(packageName) || "com.android.email".equals(packageName)) {
			final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager != null) {
				activityManager.killBackgroundProcesses(packageName);
			}
		}
	}

	/**
	 * Keys are provider column names; only these columns are written.
	 */
	static ContentValues buildAccountValues(final Account account) {
		final ContentValues values = new ContentValues();
		values.put("displayName", account.getDisplayName());
		values.put("senderName", account.getSenderName());
		values.put("signature", account.getSignature());
		values.put("syncInterval", account.getSyncInterval());
		values.put("syncLookback", account.getSyncLookback());
		values.put("flags", account.getFlags());
		values.put("syncKey", account.mSyncKey);
		values.put("securitySyncKey", account.mSecuritySyncKey);
		// isDefault is written only below the KitKat API level.
		if (Build.VERSION.SDK_INT < AndroidVersionInfo.KITKAT.getApiLevel()) {
			values.put("isDefault", account.mIsDefault);
		}
		return values;
	}
}
