/*
 * Produces test key material by running the JDK keytool as a child process. caCertificate makes a
 * self-signed CA in NAME.p12 and returns its DER certificate. clientStore opens that CA store in
 * the same folder to sign a new client key, then returns the client's key store bytes holding the
 * full chain. caCertificate must therefore run for a CA name before clientStore is given that
 * name.
 */
package net.quaritor.mobicontrol;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Makes certificates for the tests with the JDK's keytool. */
public final class TestCertificates {
    private final File folder;

    public TestCertificates(final File folder) {
        this.folder = folder;
    }

    /**
     * Runs java.home/bin/keytool with -noprompt and the given arguments. It merges stderr into
     * stdout and reads all of that output before waitFor; a nonzero exit throws
     * IllegalStateException carrying the output.
     */
    private void keytool(final String... args) throws Exception {
        final List<String> command = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-noprompt"));
        command.addAll(Arrays.asList(args));
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IllegalStateException(output);
        }
    }

    /** A self-signed CA certificate, DER encoded. */
    public byte[] caCertificate(final String name) throws Exception {
        final File store = new File(folder, name + ".p12");
        final File cert = new File(folder, name + ".cer");
        // The CA store password is fixed at secret, which clientStore also uses to open it; bc:c
        // marks the certificate as a CA, and the validity is 30 days.
        keytool("-genkeypair", "-keystore", store.getPath(), "-storepass", "secret", "-alias", name, "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=" + name, "-ext", "bc:c", "-validity", "30");
        keytool("-exportcert", "-keystore", store.getPath(), "-storepass", "secret", "-alias", name, "-file", cert.getPath());
        return Files.readAllBytes(cert.toPath());
    }

    /** A PKCS#12 store holding a client key and its certificate, issued by the CA {@code caName}. */
    public byte[] clientStore(final String name, final String caName, final String password) throws Exception {
        final File caStore = new File(folder, caName + ".p12");
        final File store = new File(folder, name + ".p12");
        final File request = new File(folder, name + ".csr");
        final File chain = new File(folder, name + ".pem");
        keytool("-genkeypair", "-keystore", store.getPath(), "-storepass", password, "-alias", name, "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=" + name, "-validity", "30");
        keytool("-certreq", "-keystore", store.getPath(), "-storepass", password, "-alias", name, "-file", request.getPath());
        keytool("-gencert", "-keystore", caStore.getPath(), "-storepass", "secret", "-alias", caName, "-infile", request.getPath(),
                "-outfile", chain.getPath(), "-rfc");
        keytool("-exportcert", "-keystore", caStore.getPath(), "-storepass", "secret", "-alias", caName, "-rfc", "-file",
                new File(folder, caName + ".pem").getPath());
        // Appends the CA's PEM after the signed client certificate, so the file holds the leaf and
        // then its issuer for the import below.
        Files.write(chain.toPath(), (new String(Files.readAllBytes(chain.toPath()))
                + new String(Files.readAllBytes(new File(folder, caName + ".pem").toPath()))).getBytes());
        // Importing at the key's own alias installs the chain as the reply to the self-signed
        // certificate generated above.
        keytool("-importcert", "-keystore", store.getPath(), "-storepass", password, "-alias", name, "-file", chain.getPath());
        return Files.readAllBytes(store.toPath());
    }
}
