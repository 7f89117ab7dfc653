package net.quaritor.mobicontrol.enterprise;

public final class R {
    public static final class mipmap {
        public static final int icon = 0x7f010000;
    }

    public static final class string {
        public static final int app_name = 0x7f020000;
        /** Restriction message to display for general ARC apps policies. */
        public static final int restriction_message_arc_general = 0x7f020001;
        /** Restriction message to display for ARC app installation policy at app install. */
        public static final int restriction_message_arc_installer_installing = 0x7f020002;
        /** Restriction messages to display for ARC app installation policy at app uninstall. */
        public static final int restriction_message_arc_installer_uninstalling = 0x7f020003;
        public static final int service_device_admin = 0x7f020004;
        public static final int service_device_admin_description = 0x7f020005;
    }

    public static final class xml {
        public static final int device_admin_service = 0x7f030000;
    }
}
