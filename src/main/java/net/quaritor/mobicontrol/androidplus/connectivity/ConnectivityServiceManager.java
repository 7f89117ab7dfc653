/*
 * Declares reading and setting whether cellular data is on; both methods can fail with
 * SotiConnectivityException.
 */
package net.quaritor.mobicontrol.androidplus.connectivity;

import net.quaritor.mobicontrol.androidplus.exceptions.SotiConnectivityException;

public interface ConnectivityServiceManager {

    void setCellularDataEnabled(boolean value) throws SotiConnectivityException;

    boolean getCellularDataEnabled() throws SotiConnectivityException;

}
