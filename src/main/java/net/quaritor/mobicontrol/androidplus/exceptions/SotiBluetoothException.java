/*
 * Exception whose only constructor wraps an Exception cause, so an Error cannot be passed in.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiBluetoothException extends SotiMdmException {

    private static final long serialVersionUID = -2186662954539287155L;

    public SotiBluetoothException(final Exception e) {
        super(e);
    }
}
