/*
 * Declares the calls that add a certificate to the system store of user CA certificates, remove an
 * alias from it, reset it and search it; the search maps a serial string to an optional string
 * result.
 */
package net.quaritor.mobicontrol.enterprise.cert;

import android.os.RemoteException;

import com.google.common.base.Optional;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * The system's store of trusted user CA certificates.
 */
interface TrustedStoreHelper {
    boolean addToTrustedAndroidCAStore(X509Certificate certificate) throws RemoteException, CertificateEncodingException;

    boolean removeFromTrustedAndroidCAStore(String alias) throws RemoteException;

    boolean resetTrustedAndroidCAStore() throws RemoteException;

    Optional<String> findInTrustedAndroidCAStore(String serial);
}
