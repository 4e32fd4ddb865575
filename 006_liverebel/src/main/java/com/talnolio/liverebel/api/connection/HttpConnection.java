package com.talnolio.liverebel.api.connection;

import java.util.Map;

/**
 * Requests to the Command Center; each returns the response body.
 */
public interface HttpConnection {
  String post(String operation, Map<String, Object> params);

  String post(String operation);

  String get(String operation, Map<String, Object> params);

  String get(String operation);

  String put(String operation, Map<String, Object> params);

  String put(String operation);
}
