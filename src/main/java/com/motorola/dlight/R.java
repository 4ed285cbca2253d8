package com.motorola.dlight;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int blackback=0x7f020000;
        public static final int bulbicon=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int off=0x7f020003;
        public static final int on=0x7f020004;
    }
    public static final class id {
        public static final int android_button=0x7f050003;
        public static final int eula_content=0x7f050001;
        public static final int light_warning=0x7f050004;
        public static final int scroll_view=0x7f050000;
        public static final int surface_view=0x7f050002;
    }
    public static final class layout {
        public static final int eulaview=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int app_title=0x7f040001;
        public static final int flash_light_warning=0x7f040002;
        public static final int flash_light_warning_off=0x7f040003;
        public static final int flash_light_warning2=0x7f040004;
        public static final int flash_light_status=0x7f040005;
        public static final int warning_title=0x7f040006;
        public static final int EndUserLicenseTitle=0x7f040007;
        public static final int EndUserLicenseBody=0x7f040008;
        public static final int notif_message=0x7f040009;
        public static final int notif_title=0x7f04000a;
        public static final int EndUserLicense_iAgree=0x7f04000b;
        public static final int EndUserLicense_iDontAgree=0x7f04000c;
        public static final int flash_light_incapable=0x7f04000d;
    }
}
