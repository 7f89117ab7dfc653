/*
 * Speaks Exchange ActiveSync over Apache HttpClient for one account, using its receiving HostAuth
 * for the server address, credentials and client certificate. An OPTIONS request records an
 * HTTP-derived result code in a Bundle and picks the protocol version. That version is kept in
 * protocolVersion and sent as a header on later POST commands, so OPTIONS always runs first.
 * validateAccount tries the Exchange app's service proxy on Lollipop and later and falls back to
 * the OPTIONS check. startFolderSync sends OPTIONS and then a FolderSync, whose response goes to
 * FolderSyncParser. Results travel back in the bundle's validate_result_code key.
 */
package net.quaritor.mobicontrol.enterprise.email;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Slog;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.service.HostAuthCompat;
import com.android.emailcommon.utility.EmailClientConnectionManager;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.CommandStatusException;
import com.android.exchange.adapter.FolderSyncParser;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.security.cert.CertificateException;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import net.quaritor.mobicontrol.commons.AndroidVersionInfo;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressWarnings("deprecation")
class ExchangeSyncService implements EmailSyncService
{

    private static final String LOG_TAG = "soti-mdm-service";
    private final Context context;
    private final HostAuth hostAuth;
    private final Account account;
    /**
     * Null until determineEasProtocolVersion picks a version. validateAccount treats null as not
     * yet validated, and addEasHeaders sends the value as MS-ASProtocolVersion.
     */
    private String protocolVersion;
    private final String exchangeId;
    /**
     * Built once when the class loads, from the platform release. For example, release 10 gives
     * Android/10-EAS-2.0.
     */
    private static final String userAgent = "Android/" + Build.VERSION.RELEASE+"-EAS-"+"2.0";

    ExchangeSyncService(Context context, Account account, String exchangeId)
    {
        this.context = context;
        this.exchangeId = exchangeId;
        this.account = account;
        hostAuth = account.mHostAuthRecv;
    }

    /**
     * Setting up the connection waits up to 20000 ms. The read timeout comes from the caller,
     * which is 30000 ms from createConfiguredClient.
     */
    private static HttpClient createHttpClient(EmailClientConnectionManager connManager, int timeout)
    {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return new DefaultHttpClient(connManager, params);
    }

    /**
     * Only 200, 401, 500, 403 and 404 write validate_result_code. Any other status leaves the
     * existing value, which is why processInitialSyncKey sets its own code for 449.
     */
    private static void putValidateResult(Bundle bundle, int httpCode)
    {
        switch (httpCode)
        {
            case HttpStatus.SC_OK:
                bundle.putInt("validate_result_code", EmailErrorCode.NO_ERROR.getNativeError());
                break;

            case HttpStatus.SC_UNAUTHORIZED:
                bundle.putInt("validate_result_code", EmailErrorCode.AUTHENTICATION_FAILED.getNativeError());
                break;

            case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                bundle.putInt("validate_result_code", EmailErrorCode.AUTHENTICATION_FAILED_OR_SERVER_ERROR
                        .getNativeError());
                break;

            case HttpStatus.SC_FORBIDDEN:
                bundle.putInt("validate_result_code", EmailErrorCode.ACCESS_DENIED.getNativeError());
                break;

            case HttpStatus.SC_NOT_FOUND:
                bundle.putInt("validate_result_code", EmailErrorCode.PROTOCOL_VERSION_UNSUPPORTED.getNativeError());
                break;
        }
    }

    /**
     * Returns null if the entity content cannot be obtained. If the gzip wrapping fails, the raw
     * stream that was already assigned is returned. Callers check that the entity is non-null
     * before calling.
     */
    private static InputStream getResponseStream(HttpResponse response)
    {
        InputStream result = null;

        try
        {
            result = response.getEntity().getContent();
            Header header = response.getFirstHeader("Content-Encoding");
            if ((header != null) && "gzip".equals(header.getValue().toLowerCase(Locale.getDefault())))
            {
                result = new GZIPInputStream(result);
            }
        }
        catch (IllegalStateException | IOException e)
        {
            Slog.e(LOG_TAG, "Exception: " + e);
        }
        return result;
    }

    /**
     * The intent is bound by package, so it resolves only within com.android.exchange.
     */
    private EmailServiceProxy getExchangeProxy()
    {
        return createServiceProxy(new Intent("com.android.email.EXCHANGE_INTENT"), "com.android.exchange");
    }

    private EmailServiceProxy createServiceProxy(Intent emailIntent, String packageName)
    {
        emailIntent.setPackage(packageName);
        return new EmailServiceProxy(context, emailIntent);
    }

    /**
     * Throws a PROTOCOL_VERSION_UNSUPPORTED MessagingException when none of the server's versions
     * is known, and in that case leaves both protocolVersion and the bundle unchanged.
     */
    private void determineEasProtocolVersion(Bundle bundle, Header versionsHeader) throws MessagingException
    {
        Slog.d(LOG_TAG, "[determineEasProtocolVersion] +++ ");
        final String supportedVersions = versionsHeader.getValue();
        final String[] supportedVersionsSplit = supportedVersions.split(",");
        String ourVersion = null;

        // Pick the last listed version that we support
        for (final String version : supportedVersionsSplit)
        {
            // For example, a header of 2.5,12.1,16.0 leaves 12.1, because 16.0 is not in the
            // accepted set.
            if (version.equals("2.5") || version.equals("12.0") || version.equals("12.1") || version.equals("14.0")
                    || version.equals("14.1"))
            {
                ourVersion = version;
            }
        }
        // If we don't support any of the servers supported versions, throw a MessagingException.
        if (ourVersion == null)
        {
            Slog.w(LOG_TAG, "No supported EAS versions: " + supportedVersions);
            throw new MessagingException(EmailErrorCode.PROTOCOL_VERSION_UNSUPPORTED.getNativeError());
        }

        // Save the version we've chosen to use
        if (!ourVersion.equals(protocolVersion))
        {
            protocolVersion = ourVersion;
        }

        // Written even when the version is unchanged, so every successful pass leaves the version
        // in the bundle.
        bundle.putString("validate_protocol_version", protocolVersion);

        Slog.i(LOG_TAG, "[determineEasProtocolVersion] protocolVersion=" + protocolVersion);
    }

    /**
     * A null or empty cmd gives a bare OPTIONS request to /Microsoft-Server-ActiveSync. Otherwise
     * it builds a POST whose query adds Cmd, the URI-encoded user, the device id and
     * DeviceType=Android. For example, login a b with cmd FolderSync gives
     * ?Cmd=FolderSync&User=a%20b&DeviceId=...&DeviceType=Android. Both kinds carry Basic
     * authentication from login:password, Base64-encoded without line breaks.
     */
    private HttpUriRequest buildRequest(CharSequence cmd, byte[] bytes)
    {
        String authString = hostAuth.mLogin + ":" + hostAuth.mPassword;
        String authHeader = "Basic " + Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);
        String safeUserName = Uri.encode(hostAuth.mLogin);
        String cmdString = "&User=" + safeUserName + "&DeviceId=" + exchangeId + "&DeviceType=" + "Android";
        String scheme = EmailClientConnectionManager.makeScheme(hostAuth.shouldUseSsl(), hostAuth.shouldTrustAllServerCerts(),
                hostAuth.mClientCertAlias);

        HttpRequestBase method;

        String uriString;

        uriString = scheme + "://" + hostAuth.mAddress + "/Microsoft-Server-ActiveSync";
        if (TextUtils.isEmpty(cmd))
        {
            method = new HttpOptions(URI.create(uriString));
        }
        else
        {
            uriString += "?Cmd=" + cmd + cmdString;
            method = new HttpPost(URI.create(uriString));
        }

        method.addHeader("Authorization", authHeader);
        method.addHeader("User-Agent", userAgent);

        // Only POSTs get the EAS headers and a body, so bytes may be null for OPTIONS.
        if (!TextUtils.isEmpty(cmd) && method instanceof HttpPost)
        {
            addEasHeaders(method);
            ((HttpPost)method).setEntity(new ByteArrayEntity(bytes));
        }

        return method;
    }

    private void addEasHeaders(HttpUriRequest method)
    {
        // setHeader replaces any earlier version header. protocolVersion must already have been
        // set by an OPTIONS exchange.
        method.setHeader("MS-ASProtocolVersion", protocolVersion);
        method.addHeader("Content-Type", "application/vnd.ms-sync.wbxml");
        method.addHeader("Accept-Encoding", "gzip");
    }

    @Override
    public void validateAccount(Bundle bundle) throws MessagingException
    {
        // On Lollipop and later, the Exchange app's service validates first and fills the bundle.
        // A RemoteException is rethrown as a MessagingException.
        if (Build.VERSION.SDK_INT >= AndroidVersionInfo.LOLLIPOP.getApiLevel())
        {
            try
            {
                Slog.d(LOG_TAG, ">> Validating EAS account using email proxy ..!");
                HostAuthCompat hostAuth = new HostAuthCompat(account.mHostAuthRecv);
                getExchangeProxy().validate(bundle, hostAuth);
            }
            catch (RemoteException e)
            {
                throw new MessagingException("Failed to validate", e);
            }
        }

        // A missing result code reads as 0. The generic OPTIONS check runs only when the code is 0
        // and no positive protocol version is known, for example on older releases, where the
        // proxy is not called and protocolVersion is still null.
        int resultCode = bundle.getInt("validate_result_code", 0);
        if ((resultCode == 0)
                && ((protocolVersion == null) || (Double.valueOf(protocolVersion) <= 0)))
        {
            Slog.d(LOG_TAG, ">> Validating EAS account using generic method ..!");
            this.validateGeneric(bundle);
        }
    }

    @Override
    public Bundle startFolderSync() throws MessagingException
    {
        Slog.i(LOG_TAG, "[startFolderSync] - begin");
        Bundle result = new Bundle();

        // This is preset so that an exception which stops the sequence early still leaves an error
        // code in place, and set again when one follows a 200, which records success.
        // Every exception is caught here, so callers only ever see the bundle.
        result.putInt("validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());

        try
        {
            // OPTIONS goes first because it sets protocolVersion for the FolderSync header. If it
            // throws, FolderSync is never sent.
            HttpClient client = createConfiguredClient();
            sendOptionsRequest(result, client);
            processInitialSyncKey(result, client);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A failure after a code other than 200 keeps that code. For example, an OPTIONS 401
            // without EAS headers leaves AUTHENTICATION_FAILED.
            if (result.getInt("validate_result_code") == EmailErrorCode.NO_ERROR.getNativeError())
            {
                result.putInt("validate_result_code", EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());
            }
        }

        Slog.i(LOG_TAG, "[startFolderSync] - end");
        return result;
    }

    /**
     * Fills the bundle from a single OPTIONS request and turns client-setup and I/O failures into
     * result codes. A MessagingException for missing headers or unknown versions still propagates
     * to validateAccount's caller.
     */
    private void validateGeneric(Bundle bundle) throws MessagingException
    {

        try
        {
            HttpClient client = createConfiguredClient();
            sendOptionsRequest(bundle, client);
        }
        catch (CertificateException e)
        {
            Slog.e(LOG_TAG, "Failed validating email account, err: " + e);
            bundle.putInt("validate_result_code", EmailErrorCode.CERTIFICATE_VALIDATION_ERROR.getNativeError());
        }
        catch (ClientProtocolException e)
        {
            Slog.e(LOG_TAG, "Failed validating email account, err: " + e);
            bundle.putInt("validate_result_code", EmailErrorCode.IOERROR.getNativeError());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Slog.e(LOG_TAG, "Failed validating email account, err: " + e);
            bundle.putInt("validate_result_code", EmailErrorCode.IOERROR.getNativeError());
        }
    }

    /**
     * The status code is recorded before the headers are checked. A response missing either EAS
     * header then throws an UNSPECIFIED_EXCEPTION MessagingException, even after a 200 has been
     * written.
     */
    private void sendOptionsRequest(Bundle bundle, HttpClient client) throws IOException, MessagingException
    {
        // A null cmd builds an OPTIONS request with no body.
        HttpUriRequest request = buildRequest(null, null);
        HttpResponse response = client.execute(request);
        putValidateResult(bundle, response.getStatusLine().getStatusCode());
        Header commandsHeader = response.getFirstHeader("MS-ASProtocolCommands");
        Header versionsHeader = response.getFirstHeader("MS-ASProtocolVersions");
        if ((commandsHeader == null) || (versionsHeader == null))
        {
            Slog.d(LOG_TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++");
            Slog.e(LOG_TAG, "[validateAccount] >> OPTIONS response without commands or versions");
            Slog.d(LOG_TAG, "+++++++++++++++++++++++++++++++++++++++++++++++++");
            throw new MessagingException(EmailErrorCode.UNSPECIFIED_EXCEPTION.getNativeError());
        }

        determineEasProtocolVersion(bundle, versionsHeader);
    }

    /**
     * Returns the FolderSync HTTP status and leaves the outcome in result. I/O errors, and parser
     * exceptions other than CommandStatusException, propagate to startFolderSync.
     */
    private int processInitialSyncKey(Bundle result, HttpClient client) throws IOException
    {
        Slog.d(LOG_TAG, "[doProcessInitialSyncKey] - begin");

        InputStream inputStream = null;
        Account existingAccount = Utility.findExistingAccount(this.context, -1L, hostAuth.mAddress, hostAuth.mLogin);
        // The key stays 0 when no stored account matches this server and login, or when the stored
        // account has no sync key yet.
        String initialSyncKey = "0";
        if ((existingAccount != null) && (existingAccount.mSyncKey != null))
        {
            initialSyncKey = existingAccount.mSyncKey;
        }

        Serializer serializer = new Serializer();
        // Builds the WBXML request body around the sync key.
        serializer.start(470).start(466).text(initialSyncKey).end().end().done();

        HttpResponse response = client.execute(buildRequest("FolderSync", serializer.toByteArray()));

        int statusCode = response.getStatusLine().getStatusCode();
        Slog.i(LOG_TAG, "FolderSync result: " + statusCode);
        putValidateResult(result, statusCode);
        // 449 has no case in putValidateResult, so it is mapped here to
        // SECURITY_POLICIES_REQUIRED.
        if (statusCode == 449)
        {
            result.putInt("validate_result_code", EmailErrorCode.SECURITY_POLICIES_REQUIRED.getNativeError());
        }

        // Only a 200 with a body is parsed. Other statuses return with their mapped code already
        // in result.
        if ((statusCode != HttpStatus.SC_OK) || (response.getEntity() == null))
        {
            Slog.d(LOG_TAG, "[doProcessInitialSyncKey] - end");
            return statusCode;
        }

        try
        {
            inputStream = getResponseStream(response);
            if (inputStream == null)
            {
                throw new IOException("FolderSync response could not be read");
            }

            // The parser gets the response stream together with the account held by this service.
            FolderSyncParser parser = new FolderSyncParser(context, context.getContentResolver(), inputStream, account,
                    false);
            parser.parse();

            Slog.d(LOG_TAG, "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
            Slog.i(LOG_TAG, "Folder sync DONE!!");
            Slog.d(LOG_TAG, "&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&");
        }
        catch (CommandStatusException e)
        {
            Slog.e(LOG_TAG, "Exception: " + e);
            // A status error reported by the parser becomes FOLDER_SYNC_ERROR, replacing the
            // NO_ERROR written for the 200.
            result.putInt("validate_result_code", EmailErrorCode.FOLDER_SYNC_ERROR.getNativeError());
        }
        finally
        {
            // Once opened, the stream is closed on every path, including parser failures.
            if (inputStream != null)
            {
                inputStream.close();
            }
        }

        Slog.d(LOG_TAG, "[doProcessInitialSyncKey] - end");
        return statusCode;
    }

    /**
     * Allows up to 25 pooled connections and a 30000 ms read timeout. A client certificate is
     * registered only when the HostAuth names an alias, and CertificateException is declared so
     * callers can map it to a result code.
     */
    private HttpClient createConfiguredClient() throws CertificateException
    {
        final int MAX_TOTAL_CONNECTIONS = 25;
        final int SOCKET_TIMEOUT = 30000;

        HttpParams params = new BasicHttpParams();
        params.setIntParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, MAX_TOTAL_CONNECTIONS);
        EmailClientConnectionManager connectionManager = EmailClientConnectionManager.newInstance(context, params, hostAuth);

        if (!TextUtils.isEmpty(hostAuth.mClientCertAlias))
        {
            connectionManager.registerClientCert(context, hostAuth);
        }

        return createHttpClient(connectionManager, SOCKET_TIMEOUT);
    }

}
