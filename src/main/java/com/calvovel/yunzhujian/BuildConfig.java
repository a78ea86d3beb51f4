package com.calvovel.yunzhujian;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvovel.yunzhujian";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 60603;
  public static final String VERSION_NAME = "6.6.0208";
}
