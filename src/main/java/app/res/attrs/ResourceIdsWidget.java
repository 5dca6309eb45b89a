/*
 * Holds three integer resource id constants for compile-time use.
 */
package app.res.attrs;

public final class ResourceIdsWidget {
  public static final int firstId = 2131296885;

  public static final int secondId = 2131297483;

  public static final int thirdId = 2131297656;
}
