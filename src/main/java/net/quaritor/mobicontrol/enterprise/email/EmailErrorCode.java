/*
 * Maps numeric result codes from the email client to named outcomes with readable descriptions. A
 * static block indexes every constant by its code once, when the class loads, and fromInt looks
 * codes up in that index. Codes run from -1 for success up to 18. Each constant has its own code,
 * so no entry overwrites another.
 */
package net.quaritor.mobicontrol.enterprise.email;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum EmailErrorCode {
    NO_ERROR(-1, "Success"),
    UNSPECIFIED_EXCEPTION(0, "Unknown Error"),
    IOERROR(1, "Connection or I/O errors"),
    TLS_REQUIRED(2, "The configuration requested TLS but the server did not support it"),
    AUTH_REQUIRED(3, "Authentication is required but the server did not support it"),
    GENERAL_SECURITY(4, "General security failures"),
    AUTHENTICATION_FAILED(5, "Authentication failed"),
    DUPLICATE_ACCOUNT(6, "Attempt to create duplicate account"),
    SECURITY_POLICIES_REQUIRED(7, "Required security policies reported - advisory only"),
    SECURITY_POLICIES_UNSUPPORTED(8, "Required security policies not supported"),
    PROTOCOL_VERSION_UNSUPPORTED(9, "The protocol (or protocol version) isn't supported"),
    CERTIFICATE_VALIDATION_ERROR(10, "The server's SSL certificate couldn't be validated"),
    AUTODISCOVER_AUTHENTICATION_FAILED(11, "Authentication failed during autodiscover"),
    AUTODISCOVER_AUTHENTICATION_RESULT(12, "Autodiscover completed with a result (non-error)"),
    AUTHENTICATION_FAILED_OR_SERVER_ERROR(13, "Ambiguous failure; server error or bad credentials"),
    ACCESS_DENIED(14, "The server refused access"),
    ATTACHMENT_NOT_FOUND(15, "Attachment not found"),
    CLIENT_CERTIFICATE_REQUIRED(16, "A client SSL certificate is required for connections to the server"),
    CLIENT_CERTIFICATE_ERROR(17, "The client SSL certificate specified is invalid"),
    FOLDER_SYNC_ERROR(18, "Mailbox folder sync error");

    /**
     * Filled once in the static block; after that it is only read.
     */
    private static final Map<Integer, EmailErrorCode> ERROR_CODE_MAP = new ConcurrentHashMap<>();

    static {
        for (EmailErrorCode code : EmailErrorCode.values()) {
            ERROR_CODE_MAP.put(code.getNativeError(), code);
        }
    }

    private final int nativeError;
    private final String description;

    EmailErrorCode(final int nativeError, final String description) {
        this.nativeError = nativeError;
        this.description = description;
    }

    /**
     * Returns null for a code with no constant, for example 19 or -2. A code of 0 gives
     * UNSPECIFIED_EXCEPTION and -1 gives NO_ERROR.
     */
    public static EmailErrorCode fromInt(final int errorCode) {
        return ERROR_CODE_MAP.get(errorCode);
    }

    /**
     * This is the value put into result bundles, as EmailSetupActivity does with -1 for success or
     * 0 for a cancelled chooser.
     */
    public int getNativeError() {
        return nativeError;
    }

    public String getDescription() {
        return description;
    }
}
