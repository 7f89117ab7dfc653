/*
 * Exception that can be built from a cause, a message, or both, each handed unchanged to the
 * SotiMdmException constructor.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiAppOpsException extends SotiMdmException {

    /**
     * Fixed so that serialized instances stay readable; changing it breaks deserialization of
     * older forms.
     */
    private static final long serialVersionUID = -2536976178911084647L;

    public SotiAppOpsException(final Throwable e) {
        super(e);
    }

    public SotiAppOpsException(final String detailMessage) {
        super(detailMessage);
    }

    public SotiAppOpsException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
