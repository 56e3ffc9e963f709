package buildinfo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "com.syrovia.xuanma";
  public static final int VERSION_CODE = 46;
  public static final String VERSION_NAME = "1.4.20240316";
  public static final String COMMIT_HASH = "8c4d680c4e";
  public static final String SERVER_URL = "https://xm.codes.example:3643/";
  public static final boolean STRICT_MODE = false;
}
