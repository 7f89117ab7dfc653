package net.quaritor.mobicontrol.enterprise.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.security.KeyStore;

import com.android.keychain.KeyChainStandIn;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.quaritor.mobicontrol.TestCertificates;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CertificateManagerTest {
    /**
     * Gives TestCertificates a scratch directory that JUnit deletes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private KeyChainStandIn keyChain;
    private KeyStoreHelper keyStoreHelper;
    private CertificateManager manager;

    @Before
    public void setUp() {
        keyChain = KeyChainSetup.install(app);
        keyStoreHelper = new KeyStoreHelperProvider().get();
        manager = new CertificateServiceProvider(app, keyStoreHelper, new KeyChainManagerProvider(app).get()).get();
    }

    @After
    public void resetKeyStore() {
        // KeyStore.getInstance() is shared across tests, so it is emptied here and the next test
        // starts locked again.
        KeyStore.getInstance().reset();
    }

    @Test
    public void lockedKeyStoreRefusesUntilUnlockedWithItsPassword() {
        // In this environment the provider is expected to choose DirectKeyStoreHelper.
        assertTrue(keyStoreHelper instanceof DirectKeyStoreHelper);
        assertFalse(manager.isKeyStoreUsable());
        assertThrows(IllegalStateException.class, () -> manager.listCertificates());
        // The first unlock sets the password; a different one is then refused, as the next lines
        // check.
        assertTrue(manager.unlockKeyStore("store-pin"));
        assertTrue(manager.isKeyStoreUsable());
        assertFalse(manager.unlockKeyStore("wrong-pin"));
    }

    @Test
    public void caAndClientCertificatesInstallListDescribeAndDelete() throws Exception {
        final TestCertificates certificates = new TestCertificates(folder.getRoot());
        final byte[] ca = certificates.caCertificate("Test CA");
        final byte[] client = certificates.clientStore("client", "Test CA", "p12-pass");
        manager.unlockKeyStore("store-pin");

        // A CERT install takes no alias or password, so the manager picks the alias, which is read
        // back from the list below.
        assertTrue(manager.installCertificate("CERT", ca, null, null));
        // Installing the CA also places it in KeyChain's user CA store.
        assertEquals(1, keyChain.getUserCaAliases().getList().size());
        final String caAlias = manager.listCertificates().get(0);
        // The CA, stored under its serial, is found in the host's trusted CA store by that serial.
        assertTrue(new TrustedCaStoreHelper(new KeyChainManagerProvider(app).get()).findInTrustedAndroidCAStore(caAlias).isPresent());
        assertTrue(manager.installCertificate("PKCS12", client, "vpn-user", "p12-pass"));

        final List<String> aliases = manager.listCertificates();
        // Compared as sets, because the order of the list is not part of the contract.
        assertEquals(new HashSet<>(Arrays.asList(caAlias, "vpn-user")), new HashSet<>(aliases));
        assertTrue(manager.isCertificateInstalled("vpn-user"));

        final CertificateMetaInfo caInfo = manager.getCertificateMetaInfo(caAlias);
        assertEquals(caAlias, caInfo.alias);
        // For a CA certificate the alias is its serial number.
        assertEquals(caAlias, caInfo.serial);
        assertEquals("CN=Test CA", caInfo.subject);
        assertTrue(caInfo.notBefore < caInfo.notAfter);
        // The client's CA chain is stored under the client alias, and read first.
        assertEquals("CN=Test CA", manager.getCertificateMetaInfo("vpn-user").subject);
        // An unknown alias gives null rather than an exception.
        assertNull(manager.getCertificateMetaInfo("missing"));

        assertTrue(manager.deleteCertificate("PKCS12", "vpn-user"));
        assertFalse(manager.isCertificateInstalled("vpn-user"));
        // Deleting the PKCS12 entry must remove both its key pair and its user certificate,
        // checked by their key prefixes.
        assertEquals(0, keyStoreHelper.peekKeysRaw("KEYPAIR_").length);
        assertEquals(0, keyStoreHelper.peekKeysRaw("USRCERT_").length);
        assertTrue(manager.deleteCertificate("CERT", caAlias));
        assertTrue(manager.listCertificates().isEmpty());
        // Deleting the CA also removes it from KeyChain's user CA store.
        assertTrue(keyChain.getUserCaAliases().getList().isEmpty());
    }

    @Test
    public void wrongStorePasswordInstallsNothing() throws Exception {
        final TestCertificates certificates = new TestCertificates(folder.getRoot());
        // The CA is created first, since the client store below names "Test CA" as its issuer.
        certificates.caCertificate("Test CA");
        final byte[] client = certificates.clientStore("client", "Test CA", "p12-pass");
        manager.unlockKeyStore("store-pin");
        // A wrong PKCS12 password and bytes that are not a certificate each return false.
        assertFalse(manager.installCertificate("PKCS12", client, "vpn-user", "wrong"));
        assertFalse(manager.installCertificate("CERT", "not a certificate".getBytes(), null, null));
        // Neither failed install may leave a partial entry behind.
        assertTrue(manager.listCertificates().isEmpty());
    }

    @Test
    public void resetEmptiesTheKeyStoreAndTheTrustedStore() throws Exception {
        final byte[] ca = new TestCertificates(folder.getRoot()).caCertificate("Test CA");
        manager.unlockKeyStore("store-pin");
        manager.installCertificate("CERT", ca, null, null);
        assertTrue(manager.resetCertificates());
        assertTrue(keyChain.getUserCaAliases().getList().isEmpty());
        // After a reset the key store is no longer usable until it is unlocked again.
        assertFalse(manager.isKeyStoreUsable());
    }
}
