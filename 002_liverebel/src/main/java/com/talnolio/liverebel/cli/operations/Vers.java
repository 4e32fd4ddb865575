/*
 * Lists the versions of one named application in one of three forms: active version ids only, a
 * tab-separated table of id, date added and active flag, or all version ids. -active wins over
 * -detailed when both are set. The header lines print only in verbose mode, so plain output holds
 * nothing but data rows.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.VersionInfo;
import com.talnolio.liverebel.cli.Operation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

@Parameters(commandDescription = "displays list of application versions")
public class Vers implements Operation {

  @Parameter(names = "-app", description = "application name", required = true)
  public String app;

  @Parameter(names = "-active")
  public boolean active = false;

  @Parameter(names = "-detailed", description = "show detailed information about each version")
  public boolean detailed;

  /**
   * Kept per instance because SimpleDateFormat is not thread-safe.
   */
  private DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

  @Override
  public void perform(CommandCenter command) {
    ApplicationInfo info = command.getApplication(app);
    // An unknown application is reported as an error rather than printed as an empty list.
    if (info == null) {
      throw new IllegalArgumentException("Unknown application '" + app + "'");
    }
    if (active) { // only active versions are displayed

      for (String ver : info.getActiveVersions()) {
        System.out.println(ver);
      }

    } else if (detailed) {

      if (command.getVerbose()) {
        System.out.println("id\tdate_added        \tis_active");
      }

      Set<String> activeVersions = info.getActiveVersions();
      // Rows come out in the iteration order of the versions map.
      for (VersionInfo vi : info.getVersionsMap().values()) {
        System.out.println(formatVersionInfo(vi, activeVersions));
      }

    } else { // show all

      if (command.getVerbose()) {
        System.out.println("id");
      }
      for (String ver : info.getVersions()) {
        System.out.println(ver);
      }
    }
  }

  /**
   * Example: id "1.0" with no added date that is also active gives "1.0\t-\ttrue".
   */
  private String formatVersionInfo(VersionInfo vi, Set<String> activeVersions) {
    String verId = vi.getId();
    return new StringBuilder(verId).append("\t")
        .append(formatDateAdded(vi.getAdded())).append("\t")
        .append(activeVersions.contains(verId) ? "true" : "false").toString();
  }

  private String formatDateAdded(Date added) {
    return added != null ? df.format(added) : "-";
  }
}
