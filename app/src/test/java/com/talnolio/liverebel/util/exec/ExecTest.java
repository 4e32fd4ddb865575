/*
 * Runs shell commands through ExecUtil and ScriptExecutionUtil in a temporary folder. The tests
 * cover output capture, exit codes, the environment overlay, the working directory, reading both
 * streams at once, stopping a live process, and scripts run from a temporary file. The shell tests
 * rewrite run.sh in the same root through the script helper, so later calls in a test see the
 * newer body.
 */
package com.talnolio.liverebel.util.exec;

import static org.junit.Assert.*;

import com.talnolio.liverebel.util.exec.handlers.StringOutputHandler;
import com.talnolio.liverebel.util.exec.impl.StringScriptSource;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExecTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Writes or overwrites run.sh in the temporary root as UTF-8. Callers run it as "sh run.sh" from
   * that folder, so it needs no execute bit.
   */
  private File script(String body) throws Exception {
    File f = new File(tmp.getRoot(), "run.sh");
    FileUtils.writeStringToFile(f, body, "UTF-8");
    return f;
  }

  @Test
  public void runsWithEnvInFolderGivesOutputAndExitCode() throws Exception {
    File dir = tmp.getRoot();
    script("echo \"$GREETING\"\npwd\nls\necho oops >&2\nexit 3\n");
    Env env = new Env("GREETING", "hello there");
    String out = ExecUtil.executeAsString("sh run.sh", env, dir);
    // Only stdout is returned, since "oops" goes to stderr; the exit value 3 does not stop
    // executeAsString from returning the text.
    assertEquals("hello there\n" + dir.getCanonicalPath() + "\nrun.sh\n", out);
    assertEquals(3, ExecUtil.execute("sh run.sh", env, dir, "test"));
    try {
      ExecUtil.executeWithNormalExit("sh run.sh", env, dir, new StringOutputHandler("test"));
      fail();
    } catch (IllegalStateException expected) {
      assertEquals("Unexpected exit value 3.", expected.getMessage());
    }
    // the overlay keeps the inherited environment
    script("echo \"$PATH\"\n");
    // With an Env given, PATH still equals the test JVM's, so Env adds to the inherited
    // environment rather than replacing it.
    assertEquals(System.getenv("PATH") + "\n", ExecUtil.executeAsString("sh run.sh", env, dir));
  }

  @Test
  public void largeOutputOnBothStreamsDoesNotBlock() throws Exception {
    // The script writes 3000 lines to each stream; if stderr were not read alongside stdout, a
    // full pipe buffer could stall the child.
    script("i=0; while [ $i -lt 3000 ]; do echo line-$i; echo err-$i >&2; i=$((i+1)); done\n");
    String out = ExecUtil.executeAsString("sh run.sh", null, tmp.getRoot());
    assertEquals(3000, out.split("\n").length);
    assertTrue(out.endsWith("line-2999\n"));
  }

  @Test
  public void stopEndsRunningProcess() throws Exception {
    Process p = ExecUtil.start("sleep 30", null, tmp.getRoot(), new StringOutputHandler("sleep"));
    assertFalse(ExecUtil.isTerminated(p));
    // stop with a 5000 ms wait returns true once the sleep has ended.
    assertTrue(ExecUtil.stop(p, 5000)); // through the stopper thread
    Process q = ExecUtil.start("sleep 30", null, tmp.getRoot(), "sleep");
    ExecUtil.stop(q);
    assertTrue(ExecUtil.isTerminated(q));
  }

  @Test
  public void scriptRunsFromTempFileInFolderAndGivesItsLines() throws Exception {
    File dir = tmp.newFolder("work");
    Script s = new Script("hello", new StringScriptSource("#!/bin/sh\necho \"a $X\"\necho b\n"));
    assertEquals("a 1\nb\n", ScriptExecutionUtil.execute(dir, new Env("X", "1"), s));
    assertEquals(0, dir.list().length); // the temporary script is gone
    try {
      ScriptExecutionUtil.execute(dir, null, new Script("bad", new StringScriptSource("#!/bin/sh\nexit 1\n")));
      fail();
    } catch (IllegalStateException expected) {
    }
    assertEquals(0, dir.list().length);
  }
}
