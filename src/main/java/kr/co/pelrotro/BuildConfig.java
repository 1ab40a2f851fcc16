package kr.co.pelrotro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "kr.co.pelrotro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "userApp";
  public static final int VERSION_CODE = 282;
  public static final String VERSION_NAME = "1.18.0";
}
