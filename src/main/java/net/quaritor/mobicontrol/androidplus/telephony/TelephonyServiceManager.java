package net.quaritor.mobicontrol.androidplus.telephony;

import net.quaritor.mobicontrol.exceptions.SotiMdmException;

/**
 * Interface for ENTERPRISE APIs which are not exposed to 3rd party developers.
 */
public interface TelephonyServiceManager {

    /**
     * Sets the mobile data enabled flag
     *
     * @param enabled true to enable and false to disable
     * @throws SotiMdmException Whenever the operation cannot be performed
     */
    void setMobileDataEnabled(boolean enabled) throws SotiMdmException;

    /**
     * Returns if the mobile data is enabled.
     *
     * @return true or false
     * @throws SotiMdmException Whenever the operation is not supported
     */
    boolean getMobileDataEnabled() throws SotiMdmException;
}
