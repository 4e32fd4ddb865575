/*
 * Ant task that compares two application archives and writes the report to a file or to standard
 * output. Both 'file' and 'with' must be set before execute runs, and every failure comes back as
 * a BuildException.
 */
package com.talnolio.liverebel.diffant;

import com.talnolio.liverebel.difftool.Main;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class CompareTask extends Task {
  private File file;
  private File with;
  private File output;

  public void setFile(File file) {
    this.file = file;
  }

  public void setWith(File with) {
    this.with = with;
  }

  public void setOutput(File output) {
    this.output = output;
  }

  @Override
  @SuppressFBWarnings(
    value = "REC_CATCH_EXCEPTION",
    justification = "handle checked and unchecked exceptions the same way"
  )
  public void execute() throws BuildException {
    if (file == null) {
      throw new BuildException("Parameter 'file' is missing.");
    }
    if (with == null) {
      throw new BuildException("Parameter 'with' is missing.");
    }
    try {
      // 'with' is added first, so it is the older version and 'file' the newer one, since the
      // comparison follows iteration order.
      Collection<File> files = new ArrayList<File>();
      files.add(with);
      files.add(file);
      PrintStream out = (output == null ? System.out : new PrintStream(output, "UTF-8"));
      try {
        Main.compare(files, out);
      } finally {
        // Only a stream opened here is closed, because closing System.out would silence later
        // build output.
        if (out != System.out) {
          out.close();
        }
      }
    } catch (Exception e) {
      throw new BuildException("Could not compare application versions.", e);
    }
  }

}
