package eightball.pool.live.billiards.mg;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "eightball.pool.live.billiards.mg";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10002;
  public static final String VERSION_NAME = "1.00.02";
}
