/*
 * Holds two permission name strings as public constants; the private constructor keeps the class
 * from being instantiated.
 */
package net.quaritor.mobicontrol;

public final class ApiPermissions {
    public static final String MDM_USE_ENTERPRISE_MNGT = "net.quaritor.mobicontrol.permission.MDM_USE_ENTERPRISE_MNGT";
    public static final String MDM_USE_RC_MNGT = "net.quaritor.mobicontrol.permission.MDM_USE_RC_MNGT";

    private ApiPermissions() {}
}
