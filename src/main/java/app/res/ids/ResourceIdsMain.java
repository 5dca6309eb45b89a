/*
 * Holds three integer resource id constants for compile-time use.
 */
package app.res.ids;

public final class ResourceIdsMain {
  public static final int firstId = 2131755214;

  public static final int secondId = 2131755215;

  public static final int thirdId = 2131755492;
}
