package com.talnolio.liverebel.util.net;

import java.net.URI;
import java.net.URISyntaxException;

class UriUtil {

  /**
   * "http", "::1", 80 gives "http://[::1]:80"; a scope id is kept ("%25" encoded).
   */
  public static URI newURI(String scheme, String host, int port) {
    try {
      return new URI(scheme, null, host, port, null, null, null);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
  }
}
