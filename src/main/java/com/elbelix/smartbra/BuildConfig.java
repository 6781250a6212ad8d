package com.elbelix.smartbra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elbelix.smartbra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 271;
  public static final String VERSION_NAME = "2.7.1";
  public static final boolean IS_FACTORY_MODE = false;
  public static final boolean IS_SDK = false;
  public static final boolean NEED_BIND = true;
}
