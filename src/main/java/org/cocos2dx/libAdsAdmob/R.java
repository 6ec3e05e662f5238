package org.cocos2dx.libAdsAdmob;

public final class R {
    private R() {}

    public static final class string {

        public static int app_name = 0x7f110065;

        private string() {}
    }
}
