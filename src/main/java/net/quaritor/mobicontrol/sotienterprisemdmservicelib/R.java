package net.quaritor.mobicontrol.sotienterprisemdmservicelib;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int device_admin_service = 2130903040;

        private xml() {
        }
    }

    public static final class string {
        public static final int restriction_message_arc_general = 2130837505;
        public static final int restriction_message_arc_installer_installing = 2130837506;
        public static final int restriction_message_arc_installer_uninstalling = 2130837507;

        public static final int service_device_admin = 2130837508;
        public static final int service_device_admin_description = 2130837509;

        private string() {
        }
    }

    public static final class mipmap {
        public static final int icon = 2130771968;

        private mipmap() {
        }
    }
}
