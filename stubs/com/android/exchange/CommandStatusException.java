/*
 * Stand-in for the Exchange app's com.android.exchange.CommandStatusException: an ActiveSync
 * command answered with a failing status.
 */
package com.android.exchange;

public class CommandStatusException extends Exception {
    private static final long serialVersionUID = 1L;

    public CommandStatusException(final int status) {
        super("Command status " + status);
    }
}
