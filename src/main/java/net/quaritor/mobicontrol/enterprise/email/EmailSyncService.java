/*
 * Validates an account into a Bundle and starts a folder sync; either step can throw
 * MessagingException.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.os.Bundle;

import com.android.emailcommon.mail.MessagingException;

interface EmailSyncService {

    void validateAccount(Bundle bundle) throws MessagingException;

    Bundle startFolderSync() throws MessagingException;

}
