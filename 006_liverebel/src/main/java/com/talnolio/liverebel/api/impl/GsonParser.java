package com.talnolio.liverebel.api.impl;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads Command Center responses into typed objects with Gson.
 */
public class GsonParser {

  private final boolean verbose;
  private final Gson gson = new Gson();

  public GsonParser(boolean verbose) {
    this.verbose = verbose;
  }

  public <T> T fromJson(String response, Class<T> type) {
    return fromJson(response, (Type) type);
  }

  public <T> T fromJson(String response, Type type) {
    try {
      return gson.fromJson(response, type);
    } catch (JsonParseException e) {
      if (verbose) {
        e.printStackTrace();
      }
      throw new com.talnolio.liverebel.api.ParseException(response, e.toString());
    }
  }
}
