/*
 * Exception whose only constructor wraps a Throwable cause.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiApplicationException extends SotiMdmException {

    public SotiApplicationException(final Throwable e) {
        super(e);
    }
}
