package com.syrovia.printer;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syrovia.printer";
  public static final String BUILD_TYPE = "release";
}
