package com.renroro.app.book;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.renroro.app.book.xyd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "novelReader_xyd";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "2.3.0";
  // Fields from build type: release
  public static final Boolean LOG_SWITCH = false;
}
