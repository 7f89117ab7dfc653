/*
 * Holds one process-wide admin-state listener for SotiAdminReceiver, substituting a do-nothing
 * listener while none is set.
 */
package net.quaritor.mobicontrol.sotiadmin.servicelib;

public class AdminStateChangeRegister {

    private static final AdminStateChangeListener defaultListener = new DefaultListener();
    private static AdminStateChangeListener listener;

    /**
     *
     * @param listener
     *            AdminStateChangeListener
     */
    public static void set(AdminStateChangeListener listener) {
        // Replaces any earlier listener; passing null restores the no-op default.
        AdminStateChangeRegister.listener = listener;
    }

    /**
     *
     * @return listener or defaultListener
     */
    static AdminStateChangeListener getListener() {
        // Reads the field once so the null check and the returned value see the same listener.
        AdminStateChangeListener current = listener;
        return current != null ? current : defaultListener;
    }

    /**
     * No-op listener used while none is registered.
     */
    private static class DefaultListener implements AdminStateChangeListener {

        @Override
        public void adminDisabled() {
        }

        @Override
        public void adminEnabled() {
        }
    }
}
