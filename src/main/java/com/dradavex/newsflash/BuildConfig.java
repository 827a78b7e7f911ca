package com.dradavex.newsflash;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradavex.newsflash";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "first_party";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
