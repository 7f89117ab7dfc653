/*
 * Stand-in for the platform's KeyChain service (the com.android.keychain app behind
 * IKeyChainService), a host program that is not rebuilt here. It keeps the installed user CA
 * certificates and the key grants in memory; a test hands it to Robolectric for the KeyChain bind
 * intent. Members that the agent does not call throw UnsupportedOperationException.
 */
package com.android.keychain;

import android.content.pm.StringParceledListSlice;
import android.net.Uri;
import android.security.AppUriAuthenticationPolicy;
import android.security.IKeyChainService;
import android.security.keystore.ParcelableKeyGenParameterSpec;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyChainStandIn extends IKeyChainService.Stub {
    private final Map<String, byte[]> userCaCertificates = new LinkedHashMap<>();
    private final Set<String> grants = new HashSet<>();
    private int nextCaIndex;

    @Override
    public synchronized String installCaCertificate(final byte[] caCertificate) {
        // Aliases here count up from user:0 in order of install; the platform's KeyChain names a
        // user CA after the hash of its subject, as user: followed by that hash, a dot and a
        // number.
        final String alias = "user:" + nextCaIndex++;
        // The bytes are stored without being parsed, so a malformed certificate is accepted here
        // and fails only when AndroidCAStoreStandIn reads it; the platform's KeyChain parses the
        // certificate on install and rejects a malformed one.
        userCaCertificates.put(alias, caCertificate.clone());
        return alias;
    }

    @Override
    public synchronized boolean deleteCaCertificate(final String alias) {
        // Only user aliases can be removed here, so a system: alias gives false; the platform's
        // KeyChain also takes a system: alias and disables that system CA.
        return userCaCertificates.remove(alias) != null;
    }

    @Override
    public synchronized boolean reset() {
        userCaCertificates.clear();
        return true;
    }

    @Override
    public synchronized StringParceledListSlice getUserCaAliases() {
        return new StringParceledListSlice(new ArrayList<>(userCaCertificates.keySet()));
    }

    @Override
    public synchronized boolean setGrant(final int uid, final String alias, final boolean value) {
        return value ? grants.add(uid + ":" + alias) : grants.remove(uid + ":" + alias);
    }

    /** The user CA certificates by alias, as the host's AndroidCAStore reads them. */
    synchronized Map<String, byte[]> userCaCertificates() {
        return new LinkedHashMap<>(userCaCertificates);
    }

    @Override
    public boolean hasGrant(int uid, String alias) { throw new UnsupportedOperationException(); }
    @Override
    public String requestPrivateKey(String alias) { throw new UnsupportedOperationException(); }
    @Override
    public byte[] getCertificate(String alias) { throw new UnsupportedOperationException(); }
    @Override
    public byte[] getCaCertificates(String alias) { throw new UnsupportedOperationException(); }
    @Override
    public boolean isUserSelectable(String alias) { throw new UnsupportedOperationException(); }
    @Override
    public void setUserSelectable(String alias, boolean isUserSelectable) { throw new UnsupportedOperationException(); }
    @Override
    public int generateKeyPair(String algorithm, ParcelableKeyGenParameterSpec spec) { throw new UnsupportedOperationException(); }
    @Override
    public boolean setKeyPairCertificate(String alias, byte[] userCert, byte[] certChain) { throw new UnsupportedOperationException(); }
    @Override
    public boolean installKeyPair(byte[] key, byte[] cert, byte[] chain, String alias, int uid) { throw new UnsupportedOperationException(); }
    @Override
    public boolean removeKeyPair(String alias) { throw new UnsupportedOperationException(); }
    @Override
    public boolean containsKeyPair(String alias) { throw new UnsupportedOperationException(); }
    @Override
    public int[] getGrants(String alias) { throw new UnsupportedOperationException(); }
    @Override
    public StringParceledListSlice getSystemCaAliases() { throw new UnsupportedOperationException(); }
    @Override
    public boolean containsCaAlias(String alias) { throw new UnsupportedOperationException(); }
    @Override
    public byte[] getEncodedCaCertificate(String alias, boolean includeDeletedSystem) { throw new UnsupportedOperationException(); }
    @Override
    public List<String> getCaCertificateChainAliases(String rootAlias, boolean includeDeletedSystem) { throw new UnsupportedOperationException(); }
    @Override
    public void setCredentialManagementApp(String packageName, AppUriAuthenticationPolicy policy) { throw new UnsupportedOperationException(); }
    @Override
    public boolean hasCredentialManagementApp() { throw new UnsupportedOperationException(); }
    @Override
    public String getCredentialManagementAppPackageName() { throw new UnsupportedOperationException(); }
    @Override
    public AppUriAuthenticationPolicy getCredentialManagementAppPolicy() { throw new UnsupportedOperationException(); }
    @Override
    public String getPredefinedAliasForPackageAndUri(String packageName, Uri uri) { throw new UnsupportedOperationException(); }
    @Override
    public void removeCredentialManagementApp() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isCredentialManagementApp(String packageName) { throw new UnsupportedOperationException(); }
    @Override
    public String getWifiKeyGrantAsUser(String alias) { throw new UnsupportedOperationException(); }
}
