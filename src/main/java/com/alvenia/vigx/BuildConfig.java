package com.alvenia.vigx;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.alvenia.vigx";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 609;
    public static final String VERSION_NAME = "6.0.9";

    public static final String UTSVersion = "38343639303330";
    public static final String OAK = "YOUR_OAK";
}
