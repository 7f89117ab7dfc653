/*
 * Exception whose only constructor wraps an Exception cause, with a fixed serialVersionUID.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiNotificationListenerPermissionException extends SotiMdmException {

    private static final long serialVersionUID = 2958188124758643040L;

    public SotiNotificationListenerPermissionException(final Exception e) {
        super(e);
    }

}
