package com.talnolio.liverebel.api.impl;

import java.util.LinkedHashMap;

/**
 * Request parameters; put drops null values and returns this for chaining.
 */
public class ParamsMap extends LinkedHashMap<String, Object> {

  public ParamsMap() {
  }

  public ParamsMap(String applicationId) {
    put("applicationId", applicationId);
  }

  public ParamsMap(String applicationId, String versionId) {
    this(applicationId);
    put("versionId", versionId);
  }

  @Override
  public ParamsMap put(String key, Object value) {
    if (value != null) {
      super.put(key, value);
    }
    return this;
  }
}
