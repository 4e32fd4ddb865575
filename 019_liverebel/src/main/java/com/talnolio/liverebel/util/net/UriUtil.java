/*
 * Builds a URI from scheme, host and port alone, turning the checked syntax exception into an
 * IllegalArgumentException.
 */
package com.talnolio.liverebel.util.net;

import java.net.URI;
import java.net.URISyntaxException;

class UriUtil {

  /**
   * "http", "fe80:0:0:0:0:0:0:1%5", 80 gives "http://[fe80:0:0:0:0:0:0:1%5]:80".
   */
  public static URI newURI(String scheme, String host, int port) {
    try {
      return new URI(scheme, null, host, port, null, null, null);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
