/*
 * Exception whose only constructor wraps an Exception cause, as thrown by
 * ConnectivityServiceManager40.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiConnectivityException extends SotiMdmException {

    private static final long serialVersionUID = -2186662954539265935L;

    public SotiConnectivityException(final Exception cause) {
        super(cause);
    }

}
