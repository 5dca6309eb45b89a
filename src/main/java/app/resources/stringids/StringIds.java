/*
 * Exposes a string resource id from R as a constant; the private constructor prevents instances.
 */
package app.resources.stringids;

import ng.stn.app.subscriber.R;

public final class StringIds {

  

  

  /**
   * R.string.Transcoding_quality_of_service_server
   */
  public static final int Transcoding_quality_of_service_server =
      R.string.Transcoding_quality_of_service_server;


  private StringIds() {}
}
