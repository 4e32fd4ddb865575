/*
 * Prints the CommandCenter's last failover sync time as milliseconds since the epoch, using
 * Date.getTime; for example, one second after the epoch start prints 1000.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Operation;

import java.util.Date;

@Parameters(commandDescription="displays time when last failover sync occurred in milliseconds since epoch start")
public class LastSyncEvent implements Operation {
  public void perform(CommandCenter center) {
    Date d = center.getLastFailoverSyncTime();
    System.out.println(d.getTime());
  }
}
