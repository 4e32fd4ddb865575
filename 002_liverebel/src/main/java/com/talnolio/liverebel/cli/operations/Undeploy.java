/*
 * Undeploys an application from the servers given in the comma-separated -servers list, or passes
 * a null list when the option is absent. Either SUCCESS or FAILURE is printed, and any failure is
 * rethrown inside Exit with code 1.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Exit;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.util.Return;

import java.util.Arrays;
import java.util.List;

@Parameters(commandDescription="undeploys application from servers")
public class Undeploy implements Operation {
  @Parameter(names="-app", description="application name", required=true)
  public String app;
  
  @Parameter(names="-servers", description="comma-separated servers ids or names")
  public String serversDesc;
  public List<String> servers;
  
  public void perform(CommandCenter center) throws Exception {
    try {
      if (serversDesc != null) {
        // The split result is kept in the servers field. For example, "1,2" becomes [1, 2], but no
        // spaces are trimmed, so "1, 2" yields " 2".
        servers = Arrays.asList(serversDesc.split(","));
      }
      center.undeploy(app, servers);
      System.out.println(Return.SUCCESS);
    }
    catch (Exception e) {
      System.out.println(Return.FAILURE + ": " + e.getMessage());
      throw new Exit(1, e);
    }
  }
}
