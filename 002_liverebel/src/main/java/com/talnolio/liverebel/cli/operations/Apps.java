/*
 * Lists every application the CommandCenter knows. Without verbose mode, each application id goes
 * on its own line. With verbose mode, each application gets a block of id, versions, active
 * versions and URLs, joined with commas, and a blank line separates the blocks.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.util.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

@Parameters(commandDescription="displays list of applications")
public class Apps implements Operation {

  public void perform(CommandCenter center) {
    Collection<ApplicationInfo> apps = center.getApplications().values();

    if (apps.isEmpty()) {
      System.out.println("There are no applications.");
    } 
    else {
      // An explicit iterator is used so that hasNext can tell whether another block follows and a
      // blank separator line is still needed.
      Iterator<ApplicationInfo> it = apps.iterator();
      while (it.hasNext()) {
        ApplicationInfo app = it.next();

        if (!center.getVerbose()) {
          System.out.println(app.getId());
        } 
        else {
          System.out.println("Application: " + app.getId());
          System.out.println("Versions:    " + StringUtils.join(app.getVersions().iterator(), ", "));
          System.out.println("Active:      " + StringUtils.join(app.getActiveVersions().iterator(), ", "));

          Set<String> urls = app.getUrls();
          if (urls != null && !urls.isEmpty()) {
            // One URL is printed under a singular label and several under a plural one. A null or
            // empty set prints no URL line at all.
            if (urls.size() == 1) {
              System.out.println("URL:         " + urls.iterator().next());
            } 
            else {
              System.out.println("URLs:        " + StringUtils.join(urls.iterator(), ", "));
            }
          }

          if (it.hasNext()) {
            System.out.println();
          }
        }
      }
    }
  }
}
