/*
 * Prints, one per line and with no header, the ids of the updates the CommandCenter reports as
 * running or paused. An empty list prints nothing.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Operation;

import java.util.List;

@Parameters(commandDescription = "updates the application version")
public class ListUpdates implements Operation {

  @Override
  public void perform(CommandCenter center) throws Exception {
    List<Long> updates = center.getRunningPausedUpdateIds();
    for (Long paused : updates) {
      System.out.println(paused);
    }
  }

}
