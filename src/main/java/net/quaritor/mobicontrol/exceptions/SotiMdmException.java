package net.quaritor.mobicontrol.exceptions;

/**
 * Base of the checked exceptions that the MDM managers throw.
 */
public class SotiMdmException extends Exception {

    /**
     * Keep this fixed unless the serialized form changes incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public SotiMdmException(final String detailMessage) {
        super(detailMessage);
    }

    /**
     * Java takes the message from cause.toString(), or null when the cause is null.
     */
    public SotiMdmException(final Throwable cause) {
        super(cause);
    }

    public SotiMdmException(final String detailMessage, final Throwable cause) {
        super(detailMessage, cause);
    }
}
