package net.quaritor.mobicontrol.androidplus.wifi;

import android.net.wifi.WifiConfiguration;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Utility class for common methods across wifi managers for different Android versions
 */

public final class WifiUtils {

    /**
     * This pattern matches one leading or one trailing double quote. It strips quotes before
     * comparing.
     */
    private static final Pattern quotePattern = Pattern.compile( "^\"|\"$" );

    private WifiUtils(){
    }

    /**
     * Returns the WifiConfiguration object associated with the specified ssid, from the list
     *
     * @param ssid       - the name of the ssid of the WifiConfiguration to find
     * @param configured - list of configured networks
     * @return WifiConfiguration object if found, null if not found
     */
    public static WifiConfiguration findWifiConfigurationBySSID(final String ssid, final List<WifiConfiguration> configured) {
        WifiConfiguration result = null;
        // Stored SSIDs are quoted, so MyNet is searched as "MyNet". A value already quoted on both
        // sides is kept as is.
        final String quotedSsid = quoteSsid( ssid );

        // A null list or empty ssid returns null. If several configurations share the SSID, the
        // first one wins.
        if( configured != null && ssid.length() > 0 ) {
            for( WifiConfiguration net : configured ) {
                if( ssidsMatch( net.SSID, quotedSsid ) ){
                    result = net;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The 'SSID' field of the 'WifiConfiguration' class must be quoted.
     * Otherwise a 'WifiConfiguration' object with wrong SSID may be added/updated.
     * This leads to next connect issue while enabling network.
     *
     * This method will return quoted SSID if the given SSID is not quoted.
     * If it is quoted it will return the given SSID.
     *
     * @param ssid - SSID of the network
     * @return - quoted network SSID
     */
    private static String quoteSsid( String ssid ){
        if( ssid == null || ssid.isEmpty() ){
            return "";
        }

        // Only a value that starts and ends with a quote is left alone. A value quoted on one side
        // only is wrapped again, so "Net becomes ""Net".
        int len = ssid.length() - 1;
        if( ! ( ssid.charAt( 0 ) == '"' && ssid.charAt( len ) == '"' ) ){
            return "\"" + ssid + "\"";
        }
        return ssid;
    }

    /**
     * Compares two SSIDs are the matching or not.
     *
     * @param ssid1 - String SSID value.
     * @param ssid2 - String SSID value.
     * @return - true if the SSIDs are matching, false if not
     */
    private static boolean ssidsMatch( final String ssid1, final String ssid2 ) {
        // Surrounding quotes are ignored, so "Net" and Net match. Two null SSIDs match, and a
        // single null never does.
        return ( ssid1 != null && ssid2 != null )
               ? quotePattern.matcher( ssid1 ).replaceAll( "" ).equals( quotePattern.matcher( ssid2 ).replaceAll( "" ) )
               : ( ssid1 == null && ssid2 == null );
    }
}
