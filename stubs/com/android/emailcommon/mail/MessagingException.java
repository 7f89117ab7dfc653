/*
 * Stand-in for the e-mail app's com.android.emailcommon.mail.MessagingException: a failure of a
 * mail operation, with its type code.
 */
package com.android.emailcommon.mail;

public class MessagingException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The type is kept only in the message text, unlike the e-mail app's class, which stores it
     * and returns it from getExceptionType().
     */
    public MessagingException(final int exceptionType) {
        super("MessagingException type " + exceptionType);
    }

    public MessagingException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
