/*
 * Sync service that does no work: validation puts NO_ERROR into the given bundle and folder sync
 * returns null.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.os.Bundle;

import com.android.emailcommon.mail.MessagingException;

class NoOpEmailSyncService implements EmailSyncService {
	@Override
	public void validateAccount(final Bundle bundle) throws MessagingException {
		bundle.putInt("validate_result_code", EmailErrorCode.NO_ERROR.getNativeError());
	}

	@Override
	public Bundle startFolderSync() throws MessagingException {
		return null;
	}
}
