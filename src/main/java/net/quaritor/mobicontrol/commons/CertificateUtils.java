package net.quaritor.mobicontrol.commons;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Helper for certificates conversion.
 *
 */
@SuppressWarnings("checkstyle:linelength")
public final class CertificateUtils {

    private static final String TYPE_PKCS12 = "PKCS12";

    private CertificateUtils() {
    }

    /**
     * Returns the string value of <code>bytes</code> array. The length of the returned string is always <code>bytes.length * 2</code>.
     *
     * @param bytes source array.
     * @return String that contains the HEX value of each of the byte.
     */
    public static String bytesToHexString(final byte []bytes) {
        if(bytes == null) {
            return null;
        }

        // Each byte becomes two uppercase hex digits, so the builder is sized to exactly twice the
        // array length.
        StringBuilder builder = new StringBuilder(bytes.length * 2);

        for(byte aByte : bytes) {
            // Formatting a negative byte such as -1 with %02X gives "FF".
            builder.append(String.format("%02X", aByte));
        }

        return builder.toString();
    }

    /**
     * Returns the string value of <code>integer</code>. The length of the returned string is always 2x <code>integer</code> bytes length.
     *
     * @param integer source integer.
     * @return String that contains the HEX value of each of the byte.
     */
    public static String bigIntegerToHexString(final BigInteger integer) {
        // toByteArray is the two's complement form, so 255 gives 0x00 0xFF and prints as "00FF". A
        // leading zero byte can appear, and a null integer throws.
        return bytesToHexString(integer.toByteArray());
    }

    /**
     * Returns {@link KeyStore} from provided data.
     *
     * @param data              certificate's binary data.
     * @param passwordProtector protects password from leaks
     * @return key store instance.
     * @throws KeyStoreException        if cannot instantiate KeyStore.
     * @throws IOException              if encounters problems during data decoding.
     * @throws NoSuchAlgorithmException if encounters problems during data decoding.
     * @throws CertificateException     if encounters problems during data decoding.
     */
    public static KeyStore getPrivateKeyStore(byte[] data, KeyStore.PasswordProtection passwordProtector)
            throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        // Loads the data as a PKCS12 store and unlocks it with the password held by the protector.
        ByteArrayInputStream stream = null;
        KeyStore keyStore;

        try {
            keyStore = KeyStore.getInstance(TYPE_PKCS12);
            stream = new ByteArrayInputStream(data);
            keyStore.load(stream, passwordProtector.getPassword());
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return keyStore;
    }

    /**
     * Returns X509 certificate from binary data.
     *
     * @param data certificate binary data.
     * @return certificate.
     * @throws CertificateException if cannot instantiate certificate.
     * @throws IOException          if encounters problems during data decoding.
     */
    public static X509Certificate getCertificateFromData(byte[] data) throws CertificateException, IOException {
        ByteArrayInputStream stream = null;
        final X509Certificate certificate;
        try {
            stream = new ByteArrayInputStream(data);
            // The cast assumes the X.509 factory returns an X509Certificate.
            certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return certificate;
    }
}
