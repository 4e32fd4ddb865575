/*
 * Deploys a given version of an application to servers through the CommandCenter and prints
 * SUCCESS or FAILURE. perform only forwards its parsed options to the static performDeploy, which
 * DeployOrUpdate also calls directly with values taken from an upload.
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

@Parameters(commandDescription="deploys application to servers")
public class Deploy implements Operation {
  @Parameter(names="-app", description="application name", required=true)
  public String app;
  
  @Parameter(names="-ver", description="which application version to deploy", required=true)
  public String ver;
  
  @Parameter(names="-contextPath", description="application context path")
  public String ctxPath;
  
  @Parameter(names="-servers", description="comma-separated servers ids or names")
  public String serversDesc;

  public void perform(CommandCenter center) throws Exception {
    performDeploy(center, app, ver, ctxPath, serversDesc);
  }

public static void performDeploy(CommandCenter center, String app, String ver,
      String ctxPath, String serversDesc) {
    try {
      List<String> servers = null;
      // Splits on commas without trimming, so "a,b" becomes [a, b] but "a, b" gives " b". A null
      // serversDesc leaves servers null, and deploy receives that null unchanged.
      if (serversDesc != null) {
        servers = Arrays.asList(serversDesc.split(","));
      }
      center.deploy(app, ver, ctxPath, servers);
      System.out.println(Return.SUCCESS);
    } catch (Exception e) {
      // Any failure prints FAILURE with the exception message and is then rethrown wrapped in Exit
      // with code 1, so the exit status shows the failure.
      System.out.println(Return.FAILURE + ": " + e.getMessage());
      
      throw new Exit(1, e);
    }
  }
}
