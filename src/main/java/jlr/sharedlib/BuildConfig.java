package jlr.sharedlib;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "jlr.sharedlib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "northwind";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
