/*
 * Fetches the metadata stored for one application version and prints it between banner lines,
 * followed by SUCCESS. Any exception from the fetch or the printing prints FAILURE with its
 * message and is rethrown inside Exit with code 1.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Exit;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.util.Return;

@Parameters(commandDescription="retrieves artifact metadata for given version")
public class GetMeta implements Operation {

  @Parameter(names="-app", description="application name", required=true)
  public String app;

  @Parameter(names="-ver", description="specific application version to get metadata from", required=true)
  public String ver;

  @Override
  public void perform(CommandCenter center) throws Exception {
    String metadata;
    try {
      // The fetch happens before any output, so if it throws, no banner lines are printed, only
      // the FAILURE line.
      metadata = center.getMetadata(app, ver);
      System.out.println("#############################################################");
      System.out.println("Metadata for Application: " + app + " version " + ver + ":");
      System.out.println("#############################################################");
      System.out.println(metadata);
      System.out.println("#############################################################");
      System.out.println("End of metadata");
      System.out.println("#############################################################");
      System.out.println(Return.SUCCESS);
    } catch (Exception e) {
      System.out.println(Return.FAILURE + ": " + e.getMessage());
      throw new Exit(1, e);
    }
  }
}
