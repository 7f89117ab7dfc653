/*
 * Holds two fixed sets of package names and signature strings, named for approved partner apps.
 */
package net.quaritor.mobicontrol.commons;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains information about allowed external app providers.
 * Used to check signed android apps
 */
@SuppressWarnings({
        "checkstyle:linelength", "checkstyle:javadocvariable"
})
public final class SotiPartnerApps {

    private SotiPartnerApps() {}

    // Package-private and mutable, so code in this package can read it or change it.
    static final Set<String> TRUSTED_PACKAGES = new HashSet<>(
        Arrays.asList(
            "net.quaritor.mobicontrol",
            "net.quaritor.testandroidapi"
        )
    );

    // Holds one entry made of uppercase hex digits. Strings compared with it must use the same
    // case.
    static final Set<String> TRUSTED_SIGNATURES = new HashSet<>(
            Arrays.asList(
                    "867F2648D24C3DCA2F59B9E75AB6FEB8CA56663365369FA3C95FF603E5A1BA67"
            )
    );

}
