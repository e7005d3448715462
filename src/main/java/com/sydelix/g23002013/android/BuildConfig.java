package com.sydelix.g23002013.android;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.sydelix.g23002013.android";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "17.0";
    public static final int VERSION_CODE = 21005;
}
