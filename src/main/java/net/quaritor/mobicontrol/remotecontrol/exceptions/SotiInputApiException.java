/*
 * Exception for input API failures; its one constructor passes the causing Throwable to
 * SotiMdmException.
 */
package net.quaritor.mobicontrol.remotecontrol.exceptions;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

public class SotiInputApiException extends SotiMdmException {

    /**
     * @param root
     *         Throwable
     */
    public SotiInputApiException(final Throwable root) {
        super(root);
    }

}
