// Stand-in for the one-tap login SDK's resource ids (com.netease.nis.quicklogin.R); no SDK page is ever shown here,
// so these ids name no view of the app.
package com.netease.nis.quicklogin;

public final class R {
    private R() {}

    public static final class id {
        public static final int yd_ll_protocol = 0x7f5f0001;
        public static final int yd_tv_privacy = 0x7f5f0002;

        private id() {}
    }

    public static final class string {
        public static final int yd_privacy_agree = 0x7f5f0003;

        private string() {}
    }
}
