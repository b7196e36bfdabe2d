package lm.tozmart.camera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "lm.tozmart.camera";
  public static final String BUILD_TYPE = "release";
}
