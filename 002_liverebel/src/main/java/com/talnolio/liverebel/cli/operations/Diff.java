/*
 * Compares two versions of an application through the CommandCenter. Verbose mode prints the whole
 * diff result. Otherwise only the compatibility is printed, and the worst difference level decides
 * the outcome: Exit code 1 for warnings, 2 for incompatible changes.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.cli.Exit;
import com.talnolio.liverebel.cli.Operation;

@Parameters(commandDescription="compares two versions")
public class Diff implements Operation {
  @Parameter(names="-app", description="application name", required=true)
  public String app;

  @Parameter(names="-to", description="to version", required=true)
  public String to;

  @Parameter(names="-from", description="from version", required=true)
  public String from;

  @Parameter(names="-full", description="include all differences")
  public boolean full = false;

  @Override
  public void perform(CommandCenter center) {
    DiffResult diff = center.compare(app, from, to, full);

    // In verbose mode no Exit is thrown, whatever differences were found.
    if (center.getVerbose()) {
      diff.print(System.out);
    }
    else {
      System.out.println(diff.getCompatibility());

      // exit code reflects the most severe difference level
      switch (diff.getMaxLevel()) {
      case WARNING:
        throw new Exit(1, new RuntimeException("There are some compatible with warnings changes"));
      case ERROR:
        throw new Exit(2, new RuntimeException("There are some incompatible changes"));
      // Any other level returns normally without throwing Exit.
      default:
      }
    }
  }
}
