/*
 * Keeps one connection and parser and passes both, with the given update id, to each
 * UpdateContextImpl it makes.
 */
package com.talnolio.liverebel.api.deployment.preparedaction;

import com.talnolio.liverebel.api.connection.HttpConnection;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.impl.update.UpdateContextImpl;

/**
 * Makes the context of a started update from its id.
 */
class UpdateContextImplProvider {
  private final HttpConnection con;
  private final GsonParser parser;

  UpdateContextImplProvider(HttpConnection con, GsonParser parser) {
    this.con = con;
    this.parser = parser;
  }

  /**
   * A new context on every call; two calls with the same id give separate objects.
   */
  UpdateContextImpl newUpdateContextImpl(Long id) {
    return new UpdateContextImpl(con, parser, id);
  }
}
