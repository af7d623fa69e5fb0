package com.velnotra.megumi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velnotra.megumi.pro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "1.0.18";
}
