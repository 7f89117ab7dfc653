package net.quaritor.mobicontrol.commons;

import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

/**
 * Class contains identifiers uses for all extended features
 */
@SuppressWarnings({"checkstyle:linelength", "checkstyle:javadocvariable"})
public final class SotiApiServiceType {
    
    public static final String SERVICE_TYPE_ENTERPRISE = "enterprise";
    public static final String SERVICE_TYPE_ANDROID_PLUS = "androidplus";
    public static final String SERVICE_TYPE_REMOTE_CONTROL = "remotecontrol";

    public static final String SERVICE_PACKAGE_BASE = "net.quaritor.mobicontrol";
    public static final String SERVICE_TYPE_INTENT_SUFFIX = ".START_SERVICE";

    // Access outside the static block is synchronized on this map.
    private static final Map<String, String> SERVICE_IDENTIFIER_MAP = new HashMap<>();

    static {
        // For example, "enterprise" maps to "net.quaritor.mobicontrol.enterprise.START_SERVICE".
        SERVICE_IDENTIFIER_MAP.put(SERVICE_TYPE_ENTERPRISE, SERVICE_PACKAGE_BASE + ".enterprise" + SERVICE_TYPE_INTENT_SUFFIX);
        SERVICE_IDENTIFIER_MAP.put(SERVICE_TYPE_ANDROID_PLUS, SERVICE_PACKAGE_BASE + ".androidplus" + SERVICE_TYPE_INTENT_SUFFIX);
        SERVICE_IDENTIFIER_MAP.put(SERVICE_TYPE_REMOTE_CONTROL, SERVICE_PACKAGE_BASE + ".remotecontrol" + SERVICE_TYPE_INTENT_SUFFIX);
    }

    private SotiApiServiceType() {
    }

    /**
     * adds an identifier for a service. This is used to retrieve the package name from the MobiControl client
     *
     * @param type        the type of the Service
     * @param intentfilter the interface identifier the service listens to
     */
    public static void addServiceIdentifier(final String type, final String intentfilter) {
        synchronized (SERVICE_IDENTIFIER_MAP) {
            if (!SERVICE_IDENTIFIER_MAP.keySet().contains(type)) {
                SERVICE_IDENTIFIER_MAP.put(type, intentfilter);
            }
        }
    }

    /**
     * retrieves the intent Action for a service type.
     *
     * @param type Identifier string.
     * @return The defined intent action string or absent.
     */
    static Optional<String> getIntentAction(final String type) {
        synchronized (SERVICE_IDENTIFIER_MAP) {
            if (SERVICE_IDENTIFIER_MAP.keySet().contains(type)) {
                return Optional.of(SERVICE_IDENTIFIER_MAP.get(type));
            }
        }
        return Optional.absent();
    }
}
