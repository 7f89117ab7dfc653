/*
 * Exception whose only constructor wraps an Exception cause, with a fixed serialVersionUID.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiTimeManagerPolicyException extends SotiMdmException {

    private static final long serialVersionUID = -3986273264264900092L;

    public SotiTimeManagerPolicyException(final Exception e) {
        super(e);
    }

}
