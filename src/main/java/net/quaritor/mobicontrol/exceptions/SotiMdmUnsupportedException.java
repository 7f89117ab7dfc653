package net.quaritor.mobicontrol.exceptions;

/**
 * Thrown where the running Android version has no API for the call.
 */
public class SotiMdmUnsupportedException extends SotiMdmException {

    private static final long serialVersionUID = 1L;

    /**
     * A catch of SotiMdmException also catches this.
     */
    public SotiMdmUnsupportedException(final String detailMessage) {
        super(detailMessage);
    }
}
