/*
 * Prints a JCommander usage text as a header line, then the global options sorted by their longest
 * name, then every registered command with its description, in two aligned columns. The header
 * names the program only after setProgramName has run; before that it prints an empty name.
 */
package com.talnolio.liverebel.cli.util;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A JCommander whose general usage lists the global options and then one line per command with
 * its description; a command's own options are shown by "help command".
 */
public class PrettyPrintJCommander extends JCommander {

  /**
   * Kept here because usage builds the header from it; it stays empty until setProgramName runs.
   */
  private String programName = "";

  public PrettyPrintJCommander(Object object) {
    super(object);
  }

  @Override
  public void setProgramName(String name) {
    super.setProgramName(name);
    programName = name;
  }

  @Override
  public void usage(StringBuilder out, String indent) {
    out.append(indent).append("Usage: ").append(programName).append(" [options] [command] [command options]\n");

    List<ParameterDescription> params = new ArrayList<ParameterDescription>(getParameters());
    // Only the copy is sorted, so JCommander's own parameter list keeps its order.
    Collections.sort(params, new Comparator<ParameterDescription>() {
      public int compare(ParameterDescription a, ParameterDescription b) {
        return a.getLongestName().compareTo(b.getLongestName());
      }
    });
    // One width for both sections, the longest of all option name strings and command names, so
    // options and commands line up in the same column.
    int width = 0;
    for (ParameterDescription p : params) {
      width = Math.max(width, p.getNames().length());
    }
    for (String command : getCommands().keySet()) {
      width = Math.max(width, command.length());
    }

    out.append(indent).append("  Options:\n");
    for (ParameterDescription p : params) {
      appendLine(out, indent, p.getNames(), p.getDescription(), width);
    }
    out.append(indent).append("  Commands:\n");
    for (Map.Entry<String, JCommander> command : getCommands().entrySet()) {
      appendLine(out, indent, command.getKey(), getCommandDescription(command.getKey()), width);
    }
  }

  private static void appendLine(StringBuilder out, String indent, String name, String description, int width) {
    out.append(indent).append("    ").append(name);
    // Pads the name to width + 2 characters: with width 10, a 6-letter command gets 6 spaces, so
    // each description starts 2 columns past the widest name.
    for (int i = name.length(); i < width + 2; i++) {
      out.append(' ');
    }
    // A null description leaves just the padded name on the line.
    out.append(description == null ? "" : description).append('\n');
  }
}
