package convent.simulation.management.games;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "convent.simulation.management.games";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.0.7";
  public static final int VERSION_CODE = 8;
}
