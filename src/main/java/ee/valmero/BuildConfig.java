package ee.valmero;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ee.valmero";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.230504";
  public static final int VERSION_CODE = 72;
}
