/*
 * Prints one line per server known to the CommandCenter. Without -detailed the line is just the
 * id; with -detailed it is a tab-separated row of id, connected, daemonConnected, refreshed and
 * name.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.cli.Operation;

@Parameters(commandDescription="prints ID of servers known to Command Center")
public class Servers implements Operation {
  private static final String COLUMN_SEPARATOR = "\t";
  private static final String DETAILED_HEADER = "serverId\tconnected\tdaemonConnected\trefreshed\tname";

  @Parameter(names="-detailed", description="show detailed information about each server")
  public boolean detailed;  
  
  public void perform(CommandCenter center) throws Exception {
    // The header line is printed only when both -detailed and verbose mode are on, so non-verbose
    // detailed output is rows alone.
    if (detailed && center.getVerbose()) {
      System.out.println(DETAILED_HEADER);
    }
    
    for (ServerInfo serverInfo : center.getServers()) {
      System.out.println(formatServerInfo(serverInfo));
    }
  }

  private String formatServerInfo(ServerInfo si) {
    if (detailed) {
      // Columns follow the order in DETAILED_HEADER, so a row reads like id, true, false, true,
      // name, separated by tabs.
      return new StringBuilder(String.valueOf(si.getId()))
          .append(COLUMN_SEPARATOR).append(si.isConnected())
          .append(COLUMN_SEPARATOR).append(si.isDaemonConnected())
          .append(COLUMN_SEPARATOR).append(si.isRefreshed())
          .append(COLUMN_SEPARATOR).append(si.getName())
          .toString();
    } else {
      return String.valueOf(si.getId());
    }
  }
}
