/*
 * Runs the Ant compare task through a real build file. Two WARs are built that differ by one added
 * method, and a build file defining lrcompare with two targets is written and loaded into a
 * Project. The compare target must write a report file. The nofile target, which has no file
 * attribute, must fail with a BuildException naming that parameter.
 */
package com.talnolio.liverebel.diffant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talnolio.liverebel.difftool.Archives;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompareTaskTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void buildFileWritesTheReportAndFailsWithoutAnArchive() throws Exception {
    Archives archives = new Archives(tmp.getRoot());
    // The new version only adds method n, so the report should find a compatible change with a
    // single new method.
    archives.war("old.war", "web", "1", archives.compile("package app; public class A { void m() { } }"));
    archives.war("new.war", "web", "2", archives.compile("package app; public class A { void m() { } void n() { } }"));
    File buildFile = tmp.newFile("build.xml");
    Files.write(buildFile.toPath(), ("<project name='p'>"
        + "<taskdef name='lrcompare' classname='" + CompareTask.class.getName() + "'/>"
        + "<target name='compare'><lrcompare with='old.war' file='new.war' output='report.txt'/></target>"
        + "<target name='nofile'><lrcompare with='old.war'/></target>"
        + "</project>").getBytes(StandardCharsets.UTF_8));
    Project project = new Project();
    // The build file's path is set as a user property before init, as the ant launcher does when
    // it is given a build file.
    project.setUserProperty("ant.file", buildFile.getPath());
    project.init();
    project.setBaseDir(tmp.getRoot()); // as ant would from the build file (surefire's basedir property would win)
    ProjectHelper.configureProject(project, buildFile);

    project.executeTarget("compare");
    String report = new String(Files.readAllBytes(new File(tmp.getRoot(), "report.txt").toPath()), StandardCharsets.UTF_8);
    // Names and versions in the heading come from each WAR's liverebel.xml (web 1 and web 2); one
    // pair of files gives one comparison.
    assertTrue(report, report.contains("Comparison between web 1 and web 2"));
    assertTrue(report, report.contains("Compatibility: Compatible"));
    assertTrue(report, report.contains("New method"));
    assertTrue(report, report.contains("Total no of comparisons: 1"));

    try {
      // Without file the task must fail before comparing anything, with exactly this message.
      project.executeTarget("nofile");
      fail();
    } catch (BuildException e) {
      assertEquals("Parameter 'file' is missing.", e.getMessage());
    }
  }
}
