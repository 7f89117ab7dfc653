package net.quaritor.mobicontrol.sotienterprisemdm42;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int restriction_message_arc_general = 2130837505;
        public static final int restriction_message_arc_installer_installing = 2130837506;
        public static final int restriction_message_arc_installer_uninstalling = 2130837507;

        private string() {
        }
    }
}
