package vng.com.gtsdk.gtloginkit;

public final class BuildConfig {
  public static final String APPLICATION_ID = "vng.com.gtsdk.gtloginkit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gtsdksea";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean DEBUG = false;
}
