/*
 * STAND-IN for the Command Center server's licensing: this stand-in holds no licence and counts no
 * seats. Every licence uploaded is refused unread (409); nothing is deleted. Part of the stand-in
 * described in CommandCenterStandIn.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;

class Licensing implements State.Handler {

  /** The licences held: none is ever accepted. */
  private int licences;

  @Override
  public Reply answer(Request req, String[] p) {
    if (req.path.equals("Licensing/countSeats")) {
      return State.ok(String.valueOf(licences));
    }
    if (req.path.equals("Licensing/upload")) {
      throw new Reply(409, req.files.containsKey("license") ? "The license is not valid for this Command Center" : "No license uploaded");
    }
    if (req.path.equals("Licensing/deleteAll")) {
      int deleted = licences;
      licences = 0;
      return State.ok(String.valueOf(deleted));
    }
    return null;
  }
}
