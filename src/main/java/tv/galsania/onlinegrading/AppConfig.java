/*
 * Build constants: the debug switch is off, plus the application id, the distribution flavor with
 * its key name, and the version code and name.
 */
package tv.galsania.onlinegrading;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tv.galsania.onlinegrading";
  public static final String FLAVOR = "wandoujia";
  public static final String FLAVOR_KEY = "myFlavor";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
