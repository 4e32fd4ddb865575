/*
 * Agent token operations over the shared connection and parser; the class declares nothing beyond
 * its constructor.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.AgentTokenOperations;

public class AgentTokenOperationsImpl extends BaseApiImpl implements AgentTokenOperations {

  public AgentTokenOperationsImpl(RestConnection con, JsonParser parser) {
    super(con, parser);
  }
}
