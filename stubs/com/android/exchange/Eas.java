/*
 * Stand-in for the Exchange app's com.android.exchange.Eas: the ActiveSync protocol version as a
 * number.
 */
package com.android.exchange;

public final class Eas {
    public static final String DEFAULT_PROTOCOL_VERSION = "2.5";

    private Eas() {
    }

    public static double getProtocolVersionDouble(final String version) {
        return Double.parseDouble(version == null ? DEFAULT_PROTOCOL_VERSION : version);
    }
}
