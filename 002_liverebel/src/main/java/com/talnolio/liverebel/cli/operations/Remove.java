/*
 * Removes one version of an application when -ver is given, or the whole application with all its
 * versions otherwise, and prints SUCCESS or FAILURE.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.cli.Exit;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.util.Return;

@Parameters(commandDescription="removes application or application version from Commnad Center")
public class Remove implements Operation {
  @Parameter(names="-app", description="application name", required=true)
  public String app;
  
  @Parameter(names="-ver", description="which application version to remove (by default removes whole application with all versions)")
  public String ver;
  
  public void perform(CommandCenter center) throws Exception {
    try {
      if (ver != null) {
        center.removeVersion(app, ver);
      }
      else {
        center.remove(app);
      }
      System.out.println(Return.SUCCESS);
    }
    catch (Conflict e) {
      System.out.println(Return.FAILURE + ": " + e.getMessage());
    }
    catch (Exception e) {
      System.out.println(Return.FAILURE);
      throw new Exit(1, e);
    }
  }
}
