/*
 * Builds an update of one application to a given version from command-line options, sets target
 * servers, timeout and strategy, then runs it straight through or with a pause. perform only
 * forwards the parsed fields to the static performUpdate, which holds all the logic and takes
 * every option as an argument. The old -mode values MANUAL_RESUME and PAUSED are still accepted:
 * they leave the strategy unset and act like the matching -pauseMode.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.cli.Operation;
import com.talnolio.liverebel.cli.model.PauseMode;
import com.talnolio.liverebel.cli.model.UpdateMode;

import java.util.Arrays;
import java.util.List;

@Parameters(commandDescription = "updates the application version")
public class Update implements Operation {

  @Parameter(names = "-app", description = "application name", required = true)
  public String app;

  @Parameter(names = "-ver", description = "version", required = true)
  public String ver;

  @Parameter(names = "-servers", description = "ids of servers for update")
  public String serversDesc;

  @Parameter(names = "-timeout", description = "timeout (in seconds) for: "
      + "(1) waiting current requests to finish (mode: HOTPATCH); (2) waiting for session drain to finish (mode: ROLLING); (3) waiting for current socket connections to close (mode: OFFLINE)")
  public Integer timeout;

  @Parameter(names = "-mode", description = "update mode: AUTO (default), HOTPATCH, ROLLING, OFFLINE")
  public String mode = "AUTO";

  @Parameter(names = "-pauseMode", description = "update mode: NO_PAUSE (default), MANUAL_RESUME, PAUSED")
  public String pauseMode = "NO_PAUSE";

  @Parameter(names = "-ignoreWarnings", description = "if -mode is not specified this flag shows "
      + "if you want to use HOTPATCH update when update is compatible-with-warnings")
  public boolean autoModeIgnoreWarnings = false;

  public void perform(CommandCenter command) throws Exception {
    boolean verbose = command.getVerbose();
    performUpdate(command, verbose, app, ver, serversDesc, timeout, mode, pauseMode, autoModeIgnoreWarnings);
  }

  public static void performUpdate(CommandCenter command, boolean verbose, String app, String ver,
      String serversDesc, Integer timeout, String mode, String pauseMode, boolean autoModeIgnoreWarnings)
      throws Exception {
    ConfigurableUpdate update = command.update(app, ver);
    if (serversDesc != null) {
      // Splits on commas only, with no trimming: "a,b" gives ["a","b"], but "a, b" gives ["a","
      // b"].
      List<String> servers = Arrays.asList(serversDesc.split(","));
      update.on(servers);
    }
    // withTimeout is called only when -timeout was given.
    if (timeout != null) update.withTimeout(timeout);
    
    // valueOf throws IllegalArgumentException for a name that is not a constant; uppercasing first
    // lets "paused" match PAUSED.
    PauseMode pause = PauseMode.valueOf(pauseMode.toUpperCase());
    UpdateMode multimode = null;
    // For these two deprecated values multimode stays null, so no strategy is enabled below and
    // the immediate-execute branch is skipped.
    boolean deprecatedManualResume = mode.equalsIgnoreCase("MANUAL_RESUME");
    boolean deprecatedPaused = mode.equalsIgnoreCase("PAUSED");
    
    if (deprecatedManualResume || deprecatedPaused) {
      if (verbose) System.out.println("WARNING: given update mode '" + mode + "' is deprecated and will be removed in some future version." +
          " Use 'mode' option with another value and add '-pauseMode " + mode + "'\n"
          );
    } else {
      multimode = UpdateMode.get(mode);
    }

    // HOTPATCH has no enable call here; only AUTO, OFFLINE and ROLLING configure a strategy before
    // execution.
    if(UpdateMode.AUTO == multimode) {
      update.enableAutoStrategy(autoModeIgnoreWarnings);
    } else if(UpdateMode.OFFLINE == multimode) {
      update.enableOffline();
    } else if(UpdateMode.ROLLING == multimode) {
      update.enableRolling();
      // Runs before anything executes, so a rolling update combined with any pause mode fails with
      // no change made.
      if (pause != PauseMode.NO_PAUSE) {
        throw new IllegalArgumentException("Rolling restart update mode doesn't support pauseing during the update!");
      }
    }

    if (verbose) System.out.println("Going to execute update: " + update);

    // Example: -mode PAUSED with the default NO_PAUSE leaves multimode null, so this branch is
    // skipped and deprecatedPaused selects the next one.
    if (PauseMode.NO_PAUSE == pause && 
        (UpdateMode.AUTO == multimode || UpdateMode.HOTPATCH == multimode || UpdateMode.OFFLINE == multimode || UpdateMode.ROLLING == multimode )) {
      update.execute();
      System.out.format("Version %s activated.%n", ver);
    } else if (PauseMode.PAUSED == pause || deprecatedPaused) {
      // PAUSED keeps this process waiting and resumes the same update once Enter is pressed.
      PausedUpdate pausedUpdate = update.executeWithPause();
      System.out.println("The current update is paused. Press enter to finish the update!");
      waitForEnter();
      System.out.println("Resuming update...");
      pausedUpdate.resume();
    } else if (PauseMode.MANUAL_RESUME == pause || deprecatedManualResume) {
      // MANUAL_RESUME prints only the update id and returns with the update still paused; a
      // separate resume call must continue it.
      PausedUpdate pausedUpdate = update.executeWithPause();
      System.out.println(pausedUpdate.getId());
      if (verbose) {
        System.out.println("Above is an update ID, use it in lr-cli resume call, to proceed with the update");
      }
    }
  }

  private static void waitForEnter() throws Exception {
    // Returns after one byte, or at end of input, so closed stdin resumes at once.
    System.in.read();
  }

}
