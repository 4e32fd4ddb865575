/*
 * Wraps a RestConnection in HttpConnectionImpl, so callers see only the HttpConnection interface.
 */
package com.talnolio.liverebel.api.connection;

import com.talnolio.liverebel.api.impl.RestConnection;

public class HttpConnectionFactory {
  public static HttpConnection newHttpConnection(RestConnection con) {
    return new HttpConnectionImpl(con);
  }
}
