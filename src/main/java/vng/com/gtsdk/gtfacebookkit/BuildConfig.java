package vng.com.gtsdk.gtfacebookkit;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "vng.com.gtsdk.gtfacebookkit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtdefault";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
}
