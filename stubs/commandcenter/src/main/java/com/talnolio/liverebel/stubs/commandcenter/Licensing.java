/*
 * STAND-IN for the Command Center server's licensing: this stand-in holds no licence, so it finds
 * none to count seats of (-1) and none to delete (0). Every licence uploaded is refused unread (409).
 * Part of the stand-in described in CommandCenterStandIn.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;

class Licensing implements State.Handler {

  @Override
  public Reply answer(Request req, String[] p) {
    if (req.path.equals("Licensing/countSeats")) {
      return State.ok("-1");
    }
    if (req.path.equals("Licensing/upload")) {
      throw new Reply(409, req.files.containsKey("license") ? "The license is not valid for this Command Center" : "No license uploaded");
    }
    if (req.path.equals("Licensing/deleteAll")) {
      return State.ok("0");
    }
    return null;
  }
}
