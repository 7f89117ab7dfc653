/*
 * Stand-in for the e-mail app's com.android.emailcommon.mail.MessagingException: a failure of a
 * mail operation, with its type code.
 */
package com.android.emailcommon.mail;

public class MessagingException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int exceptionType;

    public MessagingException(final int exceptionType) {
        super("MessagingException type " + exceptionType);
        this.exceptionType = exceptionType;
    }

    public MessagingException(final String message, final Throwable throwable) {
        super(message, throwable);
        this.exceptionType = 0;
    }

    public int getExceptionType() {
        return exceptionType;
    }
}
