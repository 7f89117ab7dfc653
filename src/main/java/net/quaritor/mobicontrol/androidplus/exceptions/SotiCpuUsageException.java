/*
 * Exception whose only constructor wraps an Exception cause.
 */
package net.quaritor.mobicontrol.androidplus.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiCpuUsageException extends SotiMdmException {

    public SotiCpuUsageException(final Exception e) {
        super(e);
    }
}
