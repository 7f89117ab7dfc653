package net.quaritor.mobicontrol.sotiadmin.servicelib;

public final class R {

    private R() {
    }

    public static final class xml {

        public static final int device_admin_service = 2130903040;
        private xml() {
        }
    }

    public static final class string {

        public static final int service_device_admin = 2130837508;
        public static final int service_device_admin_description = 2130837509;

        private string() {
        }
    }
}
