/*
 * Adapts a HostAuth for the same separate mail provider by copying its server settings and
 * renaming the imap protocol to the provider's own value. updateServerCert separately loads a
 * server certificate bundled in the app's assets into mServerCert. The constructor reads
 * CONTENT_URI, so initHostAuth is called first for mBaseUri to point at this provider's host-auth
 * table.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.net.Uri;
import android.util.Slog;

import com.android.emailcommon.provider.HostAuth;

import java.io.IOException;
import java.io.InputStream;

public class LegacyGmailHostAuth extends HostAuth {
    private static final String CERT_ASSET_NAME = "gmailCA.der";

    public static void initHostAuth() {
        // Sets the static CONTENT_URI that later constructors copy into mBaseUri.
        CONTENT_URI = Uri.parse("content://com.google.android.gm.email.provider/hostauth");
    }

    public LegacyGmailHostAuth(HostAuth hostAuth) {
        this.mBaseUri = CONTENT_URI;
        this.mProtocol = hostAuth.mProtocol;
        // gmail custom imap protocol
        if ("imap".equals(hostAuth.mProtocol)) {
            // Only the exact lowercase "imap" is renamed, and every other protocol value passes
            // through unchanged.
            this.mProtocol = "gLegacyImap";
        }
        this.mAddress = hostAuth.mAddress;
        this.mPort = hostAuth.mPort;
        this.mFlags = hostAuth.mFlags;
        this.mLogin = hostAuth.mLogin;
        this.mPassword = hostAuth.mPassword;
        this.mDomain = hostAuth.mDomain;
        this.mClientCertAlias = hostAuth.mClientCertAlias;
        this.mCredentialKey = hostAuth.mCredentialKey;
    }

    public void updateServerCert(Context context) {
        InputStream in = null;
        try {
            Slog.d("soti-mdm-service", "[legacyGmail] >>> Reading server cert from asset ..");
            in = context.getResources().getAssets().open(CERT_ASSET_NAME);
            // The buffer is sized from available() and filled by a single read call.
            int certLength = in.available();
            // When available() reports zero, mServerCert keeps its previous value.
            if (certLength > 0) {
                mServerCert = new byte[certLength];
                int read = in.read(mServerCert);
                if (read < 0) {
                    Slog.d("soti-mdm-service", "[legacyGmail][updateServerCert] No more buffer to read");
                }
            }
        } catch (IOException e) {
            Slog.e("soti-mdm-service", "[legacyGmail] >>> Error reading server cert from asset, err=" + e);
        } finally {
            // Closing happens in finally, so the asset stream is released whether the read
            // succeeds or throws.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                Slog.e("soti-mdm-service", "[legacyGmail] >>> err=" + e);
            }
        }
    }
}
