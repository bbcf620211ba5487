package com.gardavan.igp2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.parto.igp2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playstore";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "1.37";
  public static final String MARKET = "playstore";
}
