package net.quaritor.sotienterprisemdm_80;

public final class R {
    private R() {}

    public static final class string {
        public static final int restriction_message_arc_general = 0x7f020001;
        public static final int restriction_message_arc_installer_installing = 0x7f020002;
        public static final int restriction_message_arc_installer_uninstalling = 0x7f020003;

        private string() {}
    }
}
