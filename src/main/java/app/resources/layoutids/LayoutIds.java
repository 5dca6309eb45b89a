/*
 * Exposes a layout resource id from R as a constant; the private constructor prevents instances.
 */
package app.resources.layoutids;

import ng.stn.app.subscriber.R;

public final class LayoutIds {

  

  

  /**
   * R.layout.snippet_extended_address_layout
   */
  public static final int snippet_extended_address_layout =
      R.layout.snippet_extended_address_layout;


  private LayoutIds() {}
}
