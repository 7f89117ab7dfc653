/*
 * Exception built either from an Exception cause alone or from a detail message together with any
 * Throwable cause.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiTelephonyException extends SotiMdmException {
    private static final long serialVersionUID = 521067675553620601L;

    public SotiTelephonyException(final Exception e) {
        super(e);
    }

    public SotiTelephonyException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
