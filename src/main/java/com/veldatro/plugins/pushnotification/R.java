package com.veldatro.plugins.pushnotification;

public final class R {
    public static final class drawable {
        public static final int icon192 = 2130837581;
        public static final int icon48 = 2130837582;
        public static final int icon72 = 2130837583;
        public static final int rg_push_large_icon = 2130837660;
        public static final int rg_push_notification_image = 2130837661;
        public static final int rg_push_small_icon = 2130837662;
    }
}
