package com.jalnefen.smcipmitool;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.jalnefen.smcipmitool";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 220401;
    public static final String VERSION_NAME = "1.9.0";
}
