/*
 * Entry point of the command-line client. It parses the flags, checks that a URL and credentials
 * are present, runs the chosen operation and exits with a status code. Operations are registered
 * with JCommander by command name, and shared flags land in a CommonArgs object. Help and name
 * skip the credential check. Help, name and version run without a server connection; every other
 * operation gets a CommandCenter built from the URL and either a token or a username and password.
 * execute turns each failure type into its own exit code.
 */
package com.talnolio.liverebel.cli;

import com.beust.jcommander.JCommander;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.CommandCenterFactory;
import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.ConnectException;
import com.talnolio.liverebel.api.Forbidden;
import com.talnolio.liverebel.api.ParseException;
import com.talnolio.liverebel.cli.operations.Active;
import com.talnolio.liverebel.cli.operations.Apps;
import com.talnolio.liverebel.cli.operations.Deploy;
import com.talnolio.liverebel.cli.operations.DeployOrUpdate;
import com.talnolio.liverebel.cli.operations.Diff;
import com.talnolio.liverebel.cli.operations.GetMeta;
import com.talnolio.liverebel.cli.operations.Help;
import com.talnolio.liverebel.cli.operations.LastSyncEvent;
import com.talnolio.liverebel.cli.operations.ListUpdates;
import com.talnolio.liverebel.cli.operations.Name;
import com.talnolio.liverebel.cli.operations.Remove;
import com.talnolio.liverebel.cli.operations.Resume;
import com.talnolio.liverebel.cli.operations.Servers;
import com.talnolio.liverebel.cli.operations.SetMeta;
import com.talnolio.liverebel.cli.operations.Undeploy;
import com.talnolio.liverebel.cli.operations.Update;
import com.talnolio.liverebel.cli.operations.Upload;
import com.talnolio.liverebel.cli.operations.Vers;
import com.talnolio.liverebel.cli.operations.Version;
import com.talnolio.liverebel.cli.util.PrettyPrintJCommander;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Main {
  private static final String PROGRAM_NAME = "lr-cli";

  private static final int INSUFFICIENT_CREDENTIALS_ERROR_CODE = 27;

  public static void main(String[] args) throws IOException {
    // options
    CommonArgs commonArgs = new CommonArgs();

    // commonArgs is handed to the JCommander instance as its main object, so parse fills its
    // fields from the global flags.
    JCommander jcom = new PrettyPrintJCommander(commonArgs);
    Map<String, Operation> ops = createOperations(jcom);

    // setting the correct program name
    jcom.setProgramName(PROGRAM_NAME);

    // parse parameters
    String errorMessage = null;
    // A parse error is kept rather than thrown, so the missing-option checks still run. If both
    // fail, the missing-options message replaces the parse message.
    try {
      jcom.parse(args);
    } catch (Exception e) {
      errorMessage = e.getMessage();
    }

    // With no command name on the line, the help operation runs.
    String command = jcom.getParsedCommand();
    if (command == null) {
      command = "help";
    }

    // Help and name need no server, so they skip the URL and credential checks.
    if (!("help".equals(command) || "name".equals(command))) {
      StringBuilder missingOptions = new StringBuilder();
      StringBuilder ignoredOptions = new StringBuilder();

      if (commonArgs.url() == null) {
        missingOptions.append("-url ");
      }

      // A token takes priority over a username and password. Without a token, a username alone
      // reports "-password or -token" as missing; with a token, any username or password given is
      // reported as ignored.
      if (commonArgs.token == null) {
        if (commonArgs.username == null && commonArgs.password == null) {
          missingOptions.append("-username and -password or -token ");
        } else if (commonArgs.username == null) {
          missingOptions.append("-username or -token ");
        } else if (commonArgs.password == null) {
          missingOptions.append("-password or -token ");
        }
      } else {
        if (commonArgs.username != null) {
          ignoredOptions.append("-username ");
        }
        if (commonArgs.password != null) {
          ignoredOptions.append("-password ");
        }
        if (ignoredOptions.length() > 0) {
          ignoredOptions.append("(-token was applied)");
          System.out.println("The following options are ignored: " + ignoredOptions);
        }
      }

      if (missingOptions.length() > 0) {
        errorMessage = "The following options are required: " + missingOptions;
      }
    }

    // Any parse or missing-option error ends the program with code 27 before an operation runs.
    if (errorMessage != null) {
      System.out.println(errorMessage);
      System.exit(INSUFFICIENT_CREDENTIALS_ERROR_CODE);
    }

    // perform action
    int exitCode = execute(ops.get(command), commonArgs);

    // exit with correct status code
    System.exit(exitCode);
  }

  /**
   * The LinkedHashMap keeps insertion order, so commands are registered with JCommander in the
   * order listed. Each key is both the command name on the command line and the lookup key used by
   * main.
   */
  private static Map<String, Operation> createOperations(JCommander jcom) {
    Map<String, Operation> ops = new LinkedHashMap<String, Operation>();
    ops.put("apps", new Apps());
    ops.put("diff", new Diff());
    ops.put("update", new Update());
    ops.put("resume", new Resume());
    ops.put("list-updates", new ListUpdates());
    ops.put("upload", new Upload());
    ops.put("vers", new Vers());
    ops.put("servers", new Servers());
    // Help is the only operation given the JCommander instance, which holds the registered
    // commands and their flags.
    ops.put("help", new Help(jcom));
    ops.put("name", new Name());
    ops.put("version", new Version());
    ops.put("lastsync", new LastSyncEvent());
    ops.put("active", new Active());
    ops.put("deploy", new Deploy());
    ops.put("undeploy", new Undeploy());
    ops.put("remove", new Remove());
    ops.put("getmeta", new GetMeta());
    ops.put("setmeta", new SetMeta());
    ops.put("deploy-or-update", new DeployOrUpdate());

    for (Map.Entry<String, Operation> entry : ops.entrySet()) {
      String key = entry.getKey();
      jcom.addCommand(key, entry.getValue());
    }

    return ops;
  }

  /**
   * Returns 0 on success, the operation's own code for Exit, and otherwise a fixed code per
   * failure type: 9 bad argument, 10 conflict, 11 access denied, 12 server error, 13 unreadable
   * response, 14 connection failure, 15 anything else.
   */
  private static int execute(Operation op, CommonArgs commonArgs) {
    int exitCode = 0;
    try {
      // These three operations receive a null CommandCenter, so they must not use it.
      if (op instanceof Help || op instanceof Name || op instanceof Version) {
        op.perform(null);
      } else {
        CommandCenterFactory factory = new CommandCenterFactory()
            .setUrl(commonArgs.url())
            .setVerbose(commonArgs.verbose);

        // When a token is set, the username and password are not sent.
        if (commonArgs.token != null) {
          factory.authenticate(commonArgs.token);
        } else {
          factory.authenticate(commonArgs.username, commonArgs.password);
        }

        CommandCenter commandcenter = factory.newCommandCenter();
        op.perform(commandcenter);
      }
    } catch (Exit e) {
      exitCode = e.getCode();
      if (commonArgs.verbose) {
        System.out.println("Reason for that: " + e.getMessage());
      }
    } catch (IllegalArgumentException e) {
      // An IllegalArgumentException caused by URISyntaxException comes from a malformed URL, so
      // the URL is printed instead of the raw message.
      if (e.getCause() instanceof URISyntaxException) {
        System.out.println("ERROR! Invalid URL provided '" + commonArgs.url() + "'.");
      } else {
        System.out.println("ERROR! " + e.getMessage());
      }
      exitCode = 9;
    } catch (Conflict e) {
      System.out.println("ERROR! " + e.getMessage());
      exitCode = 10;
    } catch (Forbidden e) {
      System.out.println("ERROR! Access denied, invalid username or password.");
      System.out.println("Following arguments were used: ");
      System.out.println("url = " + commonArgs.url());
      // Secrets are shown as asterisks; a password that was never given prints as null.
      if (commonArgs.token != null) {
        System.out.println("token = " + "****");
      } else {
        System.out.println("username = " + commonArgs.username);
        System.out.println("password = " + (commonArgs.password == null ? null : "****"));
      }
      System.out.println();
      exitCode = 11;
    } catch (com.talnolio.liverebel.api.Error e) {
      System.out.println("ERROR! Unexpected error received from server.");
      System.out.println();
      System.out.println("URL: " + e.getURL());
      System.out.println("Status code: " + e.getStatus());
      System.out.println("Message: " + e.getMessage());
      exitCode = 12;
    } catch (ParseException e) {
      System.out.println("ERROR! Unable to read server response.");
      System.out.println();
      System.out.println("Response: " + e.getResponse());
      System.out.println("Reason: " + e.getMessage());
      exitCode = 13;
    } catch (ConnectException e) {
      System.out.println("ERROR! Unable to connect to server.");
      System.out.println();
      System.out.println("URL: " + e.getURL());
      System.out.println("Reason: " + e.getMessage());
      exitCode = 14;
    } catch (Throwable t) {
      System.out.println("ERROR! Unexpected error occured:");
      System.out.println();
      t.printStackTrace();
      exitCode = 15;
    }
    return exitCode;
  }
}
