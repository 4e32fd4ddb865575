/*
 * Maven goal, bound to the package phase by default, that compares a configured deployment file
 * with the file of the project's own artifact. The two files go to the difftool's compare routine
 * along with the modes it parses. Results are written to the output file in UTF-8 when one is set,
 * otherwise to standard output, and any failure is rethrown as a MojoExecutionException.
 */
package com.talnolio.liverebel.diffmaven;

import com.talnolio.liverebel.diff.CompareMode;
import com.talnolio.liverebel.difftool.Main;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * Compares deployments and finds differences between them.
 */
@Mojo(name = "compare", defaultPhase = LifecyclePhase.PACKAGE)
public class CompareMojo extends AbstractMojo {
  @Parameter(defaultValue = "${project}", readonly = true, required = true)
  private MavenProject project;
  
  /**
   * Deployment to compare against; it is added to the list before the project artifact.
   */
  @Parameter(property = "lrdiff.compareWith", required = true)
  private File compareWith;
  
  /**
   * Output file to write the results to
   */
  @Parameter(property = "lrdiff.output")
  private File output;

  /**
   * Output modes
   */
  @Parameter(property = "lrdiff.modes")
  private String modes;

  @Override
  public void execute() throws MojoExecutionException, MojoFailureException {
    try {
      // Order matters: the compareWith file goes first and the current build's artifact second.
      Collection<File> files = new ArrayList<File>();
      files.add(compareWith);
      // Relies on the artifact file already being set, which is why the goal runs at package by
      // default.
      files.add(project.getArtifact().getFile());

      PrintStream out = output == null ? System.out : new PrintStream(output, "UTF-8");
      try {
        Set<CompareMode> modeSet = Main.parseModes(modes);
        Main.compare(files, out, modeSet);
      } finally {
        // Only close streams we opened; System.out must stay usable
        if (output != null) {
          out.close();
        }
      }
    } catch (Exception e) {
      // Catching Exception also covers failures when opening the output file or parsing the modes.
      throw new MojoExecutionException("Could not compare application versions.", e);
    }
  }
}
