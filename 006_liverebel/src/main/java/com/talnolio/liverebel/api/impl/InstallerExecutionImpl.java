/*
 * Wraps an installer execution id read from a JSON object; the id must arrive as a decimal string,
 * because a JSON number fails the cast and a missing id fails the parse.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.InstallerExecution;
import org.json.simple.JSONObject;

public class InstallerExecutionImpl implements InstallerExecution {

  private final Long id;

  public InstallerExecutionImpl(JSONObject obj) {
    this.id = Long.parseLong((String)obj.get("id"));
  }

  @Override
  public Long getId() {
    return id;
  }
  
  @Override
  public String toString() {
    return "Installer execution [" + id + "]";
  }

}
