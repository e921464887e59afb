package com.soltevo.instadrum;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.soltevo.instadrum";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 309151911;
  public static final String VERSION_NAME = "3.2.0";
  public static final String CHANNEL = "china";
  public static final String ENV = "prd";
  public static final String BASE64_ENCODED_PUBLIC_KEY = "null";
}
