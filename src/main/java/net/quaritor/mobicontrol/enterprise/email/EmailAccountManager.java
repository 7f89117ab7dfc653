package net.quaritor.mobicontrol.enterprise.email;

import android.os.RemoteException;

import java.io.IOException;

/**
 * Provides access to the email account configuration on the device.
 */
public interface EmailAccountManager {
	/** This constant represents type email account */
	public static final String ACCOUNT_TYPE_EMAIL="com.android.email";
	/** This constant represents type exchange account */
	public static final String ACCOUNT_TYPE_EXCHANGE="com.android.exchange";
	/**
	 * URI schemes for the supported mail protocols; "pop" and "pop3" are listed separately.
	 */
	public static final String SCHEME_IMAP = "imap";
	public static final String SCHEME_POP = "pop";
	public static final String SCHEME_POP3 = "pop3";
	public static final String SCHEME_SMTP = "smtp";
	public static final String SCHEME_EAS = "eas";
	/**
	 * Intent actions addressed to the email client for IMAP and Exchange setup.
	 */
	public static final String IMAP_INTENT = "com.android.email.IMAP_INTENT";
	public static final String EXCHANGE_INTENT = "com.android.email.EXCHANGE_INTENT";

	/**
	 * Check if email account available or not
	 *
	 * @param emailAddress account address to check
	 * @param acctType     account type to check
	 * @return if account exists it returns true or not false
	 */
	public boolean isAccountAvailable(String emailAddress, String acctType);

	/**
	 * Create an account.
	 *
	 * @param accountInfo the account info
	 * @return true, if successful.
	 * @throws RemoteException
	 */
	public boolean createAccount(BaseEmailAccountInfo accountInfo) throws RemoteException;

	/**
	 * Modify existing account.
	 *
	 * @param accountInfo the account info
	 * @return true, if successful.
	 * @throws RemoteException
	 */
	public boolean modifyAccount(BaseEmailAccountInfo accountInfo) throws RemoteException;

	/**
	 *
	 * Get all the email accounts on the device.
	 *
	 * @return the accounts count
	 */
	public int getAccountsCount();

	/**
	 * Delete an existing account.
	 * @param emailAddress the email address.
	 * @param accountType  the type.
	 */
	public void deleteAccount(String emailAddress, String accountType);

	/**
	 * Returns the Exchange id.
	 *
	 * @return the Exchange id
	 */

	public String getExchangeId() throws IOException;

	/**
	 * Register receiver to listen to the responses from the Email Client upon receiving Email intents.
	 */
	void registerReceiver();

	/**
	 * Unregister receiver which was previously registered with the {@link #registerReceiver()}.
	 */
	void unregisterReceiver();

	/**
	 * Returns the email client's own id for the account with this address.
	 */
	long getNativeAccountId(String emailAddress);
}
