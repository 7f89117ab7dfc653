/*
 * Exception built either from a detail message with no cause or from an Exception cause.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiWifiPolicyException extends SotiMdmException {

    private static final long serialVersionUID = -2295176118711084647L;

    public SotiWifiPolicyException(final String detailMessage) {
        super(detailMessage);
    }

    public SotiWifiPolicyException(final Exception e) {
        super(e);
    }

}
