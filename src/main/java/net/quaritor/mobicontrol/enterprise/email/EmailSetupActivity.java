/*
 * Shows the system account chooser for an email account passed in the launching intent, then
 * broadcasts the outcome. onCreate reads the account info from the "accountInfo" extra and starts
 * a background task that opens the chooser under ACCOUNT_CODE. onActivityResult turns the
 * chooser's result into an EmailErrorCode value and broadcasts it as an ACTION_EMAIL_CREATE result
 * for that address and type, then finishes. Without extras the activity finishes at once.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Slog;

@SuppressWarnings("nls")
public class EmailSetupActivity extends Activity {

    /**
     * Request code that onActivityResult checks to know the result came from the account chooser.
     */
    private static final int ACCOUNT_CODE = 703162;

	public static final String OPTIONS_USERNAME = "username";
    public static final String OPTIONS_PASSWORD = "password";
    public static final String OPTIONS_EMAIL_SYNC_ENABLED = "email";
    public static final String OPTIONS_CONTACTS_SYNC_ENABLED = "contacts";
    public static final String OPTIONS_CALENDAR_SYNC_ENABLED = "calendar";

    private BaseEmailAccountInfo emailAccountInfo;

    /**
     * Options passed to the chooser for adding the account. The email address serves as the user
     * name, email sync is always on, and contacts and calendar sync follow the account info.
     */
    private static Bundle createAuthenticationBundle(BaseEmailAccountInfo accountInfo) {
        Bundle options = new Bundle();
        options.putString(OPTIONS_USERNAME, accountInfo.emailAddress);
        options.putString(OPTIONS_PASSWORD, accountInfo.password);
        options.putBoolean(OPTIONS_EMAIL_SYNC_ENABLED, true);
        options.putBoolean(OPTIONS_CONTACTS_SYNC_ENABLED, accountInfo.isSyncContacts);
        options.putBoolean(OPTIONS_CALENDAR_SYNC_ENABLED, accountInfo.isSyncCalendar);
        return options;
    }

    @Override
	protected void onCreate(final Bundle bundle) {
		super.onCreate(bundle);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            emailAccountInfo = extras.getParcelable("accountInfo");
            new AccountChooserTask().execute(emailAccountInfo);
        } else {
            // No extras means no account to set up, so the activity closes without sending a
            // broadcast.
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Slog.v("soti-mdm-service", String.format("[%s][onActivityResult] +++ reqCode=%s, resultCode=%s, data=%s",
                this.getClass().getName(), requestCode, resultCode, data));

		// Starts as -1, meaning success. Only a cancelled result under ACCOUNT_CODE changes it to
		// 0, so any other result, such as RESULT_OK, is reported as success.
		int resultStatus = EmailErrorCode.NO_ERROR.getNativeError();

        if (requestCode == ACCOUNT_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) { //0
                resultStatus = EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError();
            }
		}
		// The broadcast carries the address and type from the account info read in onCreate, so
		// the receiver can tell which account the status belongs to.
		Bundle emailAdditionalBundle = EmailUtils.createResultBundle(emailAccountInfo.emailAddress, emailAccountInfo.accountType, resultStatus);
		EmailUtils.sendBundleBroadcast(this, emailAdditionalBundle, BaseEmailAccountInfo.ACTION_EMAIL_CREATE);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Slog.v("soti-mdm-service", String.format("[%s][onDestroy]", this.getClass().getName()));
    }

    private class AccountChooserTask extends AsyncTask<BaseEmailAccountInfo, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(BaseEmailAccountInfo... params) {
            return chooseAccount(params);
        }

        protected Boolean chooseAccount(final BaseEmailAccountInfo... accountInfo) {
            // Preselects an account with the given address and type, limits the choice to that
            // type, and passes the options bundle used if the account is added. The result comes
            // back in onActivityResult.
            startActivityForResult(AccountManager.newChooseAccountIntent(new Account(emailAccountInfo.emailAddress, emailAccountInfo.accountType),
                            null, new String[]{emailAccountInfo.accountType}, false, null, null, null,
                            createAuthenticationBundle(emailAccountInfo)),
                    ACCOUNT_CODE);
            return true;
        }

    }
}
