/*
 * Callbacks SotiAdminReceiver invokes as device admin is enabled or disabled.
 */
package net.quaritor.mobicontrol.sotiadmin.servicelib;

public interface AdminStateChangeListener {

    void adminDisabled();

    void adminEnabled();
}
