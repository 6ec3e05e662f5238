package org.cocos2dx.libIAPGooglePlay;

public final class R {

    // don't instantiate
    private R() {}

    public static final class string {
        public static int unknown_error = 0x7f110498;
        public static int app_misconfigured = 0x7f110064;
        public static int sign_in_failed = 0x7f110459;
        public static int license_failed = 0x7f1102c9;

        // Strings for Achievement manipulations
        public static int fail_unlock_achievement = 0x7f110150;
        public static int fail_increment_achievement = 0x7f11014b;

        // Strings for Leaderboard manipulations
        public static int fail_show_leaderboards = 0x7f11014e;
        public static int fail_show_leaderboard = 0x7f11014d;
        public static int fail_submit_score_leaderboard = 0x7f11014f;

        // Strings for errors
        public static int fail_show_achievements = 0x7f11014c;

        public static int gamehelper_alert = 0x7f110164;
        public static int gamehelper_sign_in_failed = 0x7f110167;
        public static int gamehelper_license_failed = 0x7f110166;
        public static int gamehelper_app_misconfigured = 0x7f110165;
        public static int gamehelper_unknown_error = 0x7f110168;

        private string() {}
    }
}
