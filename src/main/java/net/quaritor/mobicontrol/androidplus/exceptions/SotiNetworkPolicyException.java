/*
 * Exception whose only constructor wraps any Throwable cause, Errors included.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiNetworkPolicyException extends SotiMdmException {

    private static final long serialVersionUID = -2186662954308609017L;

    public SotiNetworkPolicyException(final Throwable cause) {
        super(cause);
    }
}
