package net.quaritor.mobicontrol.enterprise.cert;

import android.os.RemoteException;

/**
 * The platform's KeyChain service: the trusted user CA certificates and key grants.
 */
public interface KeyChainManager {
    void installCaCertificate(byte[] caCert) throws RemoteException;

    boolean deleteCaCertificate(String alias) throws RemoteException;

    boolean reset() throws RemoteException;

    /**
     * A value of true grants the uid use of the alias, and false withdraws it.
     */
    void setGrant(int uid, String alias, boolean value) throws RemoteException;
}
