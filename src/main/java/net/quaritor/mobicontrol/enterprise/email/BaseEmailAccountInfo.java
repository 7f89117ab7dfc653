package net.quaritor.mobicontrol.enterprise.email;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base class which encapsulates the email configurations.
 *
 */
public abstract class BaseEmailAccountInfo implements Parcelable {
	/**
	 * Intent actions for creating, modifying and deleting an email account; the result of an
	 * account creation is broadcast back under the create action.
	 */
	public static final String ACTION_EMAIL_CREATE = "net.quaritor.mobicontrol.enterprise.EMAIL_CREATE_ACTION";
    public static final String ACTION_EMAIL_MODIFY = "net.quaritor.mobicontrol.enterprise.EMAIL_MODIFY_ACTION";
    public static final String ACTION_EMAIL_DELETE = "net.quaritor.mobicontrol.enterprise.EMAIL_DELETE_ACTION";

	/**
	 * Extra keys are derived from the create action, so they read "...EMAIL_CREATE_ACTION.type"
	 * and so on, and are shared by all three actions.
	 */
	public static final String EXTRA_CONFIG_TYPE = ACTION_EMAIL_CREATE + ".type";
	public static final String EXTRA_CONFIG_EMAIL = ACTION_EMAIL_CREATE + ".email";
	public static final String EXTRA_CONFIG_RESULT = ACTION_EMAIL_CREATE + ".result";
	
	protected BaseEmailAccountInfo() {
	}

	/**
	 * Instantiates a new email configuration info.
	 *
	 * @param senderName the sender name.
	 * @param signature the signature.
	 * @param password the password.
	 * @param displayName the name of this email account.
	 * @param emailAddress the email address.
	 * @param accountType the account type.
	 * @param isDefault true if this is the default email account.
	 * @param isAllowedAttachments true if attachments are allowed.
	 * @param isAllowedHtml true if HTML is allowed.
	 * @param vibrate the vibrate setting.
	 * @param maxAttachmentSize the max attachment size.
	 * @param maxTextTruncationSize the max text truncation size.
	 * @param syncInterval the sync interval.
	 * @param syncLookback the sync look back.
	 * @param isSyncContacts true if contacts should be synced.
	 * @param isSyncCalendar true if the calendar should be synced.
	 */
	protected BaseEmailAccountInfo(final String senderName, final String signature, final String password, final String displayName,
			final String emailAddress, final String accountType, final boolean isDefault, final boolean isAllowedAttachments,
			final boolean isAllowedHtml, final int vibrate, final int maxAttachmentSize, final int maxTextTruncationSize, final int syncInterval,
			final int syncLookback, final boolean isSyncContacts, final boolean isSyncCalendar) {
		super();
		this.senderName = senderName;
		this.signature = signature;
		this.password = password;
		this.displayName = displayName;
		this.emailAddress = emailAddress;
		this.accountType = accountType;
		this.isDefault = isDefault;
		this.isAllowedAttachments = isAllowedAttachments;
		this.isAllowedHtml = isAllowedHtml;
		this.vibrate = vibrate;
		this.maxAttachmentSize = maxAttachmentSize;
		this.maxTextTruncationSize = maxTextTruncationSize;
		this.syncInterval = syncInterval;
		this.syncLookback = syncLookback;
		this.isSyncContacts = isSyncContacts;
		this.isSyncCalendar = isSyncCalendar;
	}

	public String senderName;
    public String signature;
    public String password;
    public String displayName;
    public String emailAddress;
    public String accountType;
    public boolean isDefault;
    public boolean isAllowedAttachments;
    public boolean isAllowedHtml;
    public int vibrate;
    public int maxAttachmentSize;
    public int maxTextTruncationSize;
    public int syncInterval;
    public int syncLookback;
    public boolean isSyncContacts;
    public boolean isSyncCalendar;

	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeString(senderName);
		parcel.writeString(signature);
		parcel.writeString(password);
		parcel.writeString(displayName);
		parcel.writeString(emailAddress);
		parcel.writeString(accountType);
		// Booleans travel as one byte, 1 for true and 0 for false; the reader treats only 1 as
		// true.
		parcel.writeByte((byte) (isDefault ? 1 : 0));
		parcel.writeByte((byte) (isAllowedAttachments ? 1 : 0));
		parcel.writeByte((byte) (isAllowedHtml ? 1 : 0));
		parcel.writeInt(vibrate);
		parcel.writeInt(maxAttachmentSize);
		parcel.writeInt(maxTextTruncationSize);
		parcel.writeInt(syncInterval);
		parcel.writeInt(syncLookback);
		parcel.writeByte((byte) (isSyncContacts ? 1 : 0));
		parcel.writeByte((byte) (isSyncCalendar ? 1 : 0));
	}

	/**
	 * Reads back exactly what writeToParcel wrote, field by field; adding, removing or reordering
	 * a field on one side only shifts every later read.
	 */
	protected BaseEmailAccountInfo(final Parcel parcel) {
		senderName = parcel.readString();
		signature = parcel.readString();
		password = parcel.readString();
		displayName = parcel.readString();
		emailAddress = parcel.readString();
		accountType = parcel.readString();
		isDefault = parcel.readByte() == 1;
		isAllowedAttachments = parcel.readByte() == 1;
		isAllowedHtml = parcel.readByte() == 1;
		vibrate = parcel.readInt();
		maxAttachmentSize = parcel.readInt();
		maxTextTruncationSize = parcel.readInt();
		syncInterval = parcel.readInt();
		syncLookback = parcel.readInt();
		isSyncContacts = parcel.readByte() == 1;
		isSyncCalendar = parcel.readByte() == 1;
	}

	@Override
	public String toString() {
		// The password is always shown as a single asterisk so it never reaches logs. The output
		// starts with a comma and ends with a closing brace, so a subclass is expected to supply
		// the prefix.
		return ", senderName='" + senderName + '\'' + ", signature='" + signature + '\'' + ", password='" + "*" + '\'' + ", displayName='"
				+ displayName + '\'' + ", emailAddress='" + emailAddress + '\'' + ", accountType='" + accountType + '\'' + ", isDefault=" + isDefault
				+ ", isAllowedAttachments=" + isAllowedAttachments + ", isAllowedHtml=" + isAllowedHtml + ", vibrate=" + vibrate
				+ ", maxAttachmentSize=" + maxAttachmentSize + ", maxTextTruncationSize=" + maxTextTruncationSize + ", syncInterval=" + syncInterval
				+ ", syncLookback=" + syncLookback + ", isSyncContacts=" + isSyncContacts + ", isSyncCalendar=" + isSyncCalendar + '}';
	}
}
