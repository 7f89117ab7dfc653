/*
 * Exception for screen API failures, built from a cause, a message, or both; each constructor
 * hands its arguments unchanged to SotiMdmException.
 */
package net.quaritor.mobicontrol.remotecontrol.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiScreenApiException extends SotiMdmException {

    /**
     * @param root
     *         Throwable
     */
    public SotiScreenApiException(final Throwable root) {
        super(root);
    }
    
    /**
     * @param message
     *         String
     */
    public SotiScreenApiException(final String message) {
        super(message);
    }

    /**
     *
     * @param message
     *         String
     * @param root
     *         Throwable
     */
    public SotiScreenApiException(final String message, final Throwable root) {
        // Keeps the message and the underlying cause together.
        super(message, root);
    }

}
