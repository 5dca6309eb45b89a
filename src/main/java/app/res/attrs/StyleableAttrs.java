/*
 * Groups small integer type and mode constants with arrays of attribute resource ids, each array
 * listed in ascending numeric order.
 */
package app.res.attrs;

public final class StyleableAttrs {
  /**
   * The type values run from 0 to 2, with 0 for none.
   */
  public static final int TYPE_NONE = 0;

  public static final int TYPE_FIRST = 1;

  public static final int TYPE_SECOND = 2;

  /**
   * The mode values are 0 or 1, with 0 for none.
   */
  public static final int MODE_NONE = 0;

  public static final int MODE_FIRST = 1;

  // Raw attribute resource ids, grouped per styleable.
  public static final int[] colorAttrs = {
      16843173, 16843551, 16844359, 2130968619, 2130969094
  };
  public static final int[] sizeAttrs = {
      2130968994, 2130968995, 2130968996, 2130968997,
      2130968998, 2130968999, 2130969000
  };
  public static final int[] layoutAttrs = {
      16844082, 16844083, 16844095, 16844143, 16844144,
      2130968992, 2130969001, 2130969002, 2130969003,
      2130969559
  };
  public static final int[] paddingAttrs = {
      16842755, 16842960, 16842961
  };

  /**
   * This shares both of its ids with paddingAttrs, and shadowAttrs shares its first id with
   * colorAttrs.
   */
  public static final int[] borderAttrs = {
      16842755, 16842961
  };

  public static final int[] textAttrs = {
      16843165, 16843166, 16843169, 16843170,
      16843171, 16843172, 16843265, 16843275,
      16844048, 16844049, 16844050, 16844051
  };

  public static final int[] shadowAttrs = {
      16843173, 16844052
  };
}
