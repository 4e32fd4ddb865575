package com.talnolio.liverebel.api.impl;

/**
 * Base of the API parts that talk to the Command Center through a shared connection.
 */
public abstract class BaseApiImpl {
  protected final RestConnection con;
  protected final JsonParser parser;

  protected BaseApiImpl(RestConnection con, JsonParser parser) {
    this.con = con;
    this.parser = parser;
  }
}
