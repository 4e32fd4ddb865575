/*
 * Prints the active versions of the application named by the required -app option, one per line,
 * after looking it up through the CommandCenter passed to perform.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Operation;

@Parameters(commandDescription="displays list of active application versions")
public class Active implements Operation {
  @Parameter(names="-app", description="application name", required=true)
  public String app;
  
  public void perform(CommandCenter center) {
    ApplicationInfo info = center.getApplication(app);
    if (info != null) {
      for (String ver : info.getActiveVersions()) {
        System.out.println(ver);
      }
    }
    else {
      // A null lookup result means the name is unknown, and the exception message includes that
      // name so the user sees which one failed.
      throw new IllegalArgumentException("Unknown application '"+app+"'");
    }
  }
}
