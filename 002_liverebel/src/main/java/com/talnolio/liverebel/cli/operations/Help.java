/*
 * Prints usage text from the JCommander instance given to the constructor. When a command name
 * follows help, only that command's usage is printed; otherwise usage for all commands is printed,
 * plus notes on authentication and the default properties file.
 */
package com.talnolio.liverebel.cli.operations;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.cli.Operation;

import java.util.List;

@Parameters(commandDescription="displays instructions (use help <command> to get specific instructions)")
public class Help implements Operation {
  @Parameter
  public List<String> params;
  
  /**
   * Only the one-argument constructor sets this, and perform dereferences it, so it must be set
   * before perform runs.
   */
  JCommander jcom;
  
  public Help() {
  }
  
  public Help(JCommander jcom) {
    this.jcom = jcom;
  }
  
  public void perform(CommandCenter center) {
    if (params != null && !params.isEmpty()) {
      // Only the first positional word is used, and any further words are ignored.
      String command = params.get(0);
      if (jcom.getCommands().containsKey(command)) {
        // The help command gets fixed text here instead of jcom.usage output.
        if ("help".equals(command)) {
          System.out.println("displays instructions");
          System.out.println("Usage: help [command]");
        } else {
          jcom.usage(command);
        }
      } else {
        throw new IllegalArgumentException("Unknown command '"+command+"'");
      }
    } else {
      jcom.usage();
      System.out.println("For authentication either -token or -username and -password are required.");
      System.out.println();
      System.out.println("Default options are read from file 'lr-cli.properties'.");
    }
  }
}
