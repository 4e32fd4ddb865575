/*
 * Runs a Script by writing it to a temp file in the working directory, making that file runnable,
 * executing it through ExecUtil and deleting it in a finally block. A nonzero exit throws. On
 * Windows the file is renamed with a .cmd suffix; elsewhere chmod 700 is run on it as a separate
 * process.
 */
package com.talnolio.liverebel.util.exec;

import com.talnolio.liverebel.util.SpaceUtil;
import com.talnolio.liverebel.util.exec.handlers.LineHandler;
import com.talnolio.liverebel.util.exec.handlers.OutputHandler;
import com.talnolio.liverebel.util.exec.handlers.StandardOutputHandler;

import java.io.File;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptExecutionUtil {
  private static final Logger log = LoggerFactory.getLogger(ScriptExecutionUtil.class);

  private static final String DEFAULT_OUTPUT_HANDLER_NAME = "script";

  static final boolean IS_OS_WINDOWS = System.getProperty("os.name").startsWith("Windows");

  /**
   * The null Env is replaced by an empty Env in ExecUtil.start, so the child gets the default
   * environment.
   */
  public static void execute(File workingDir, Script script) throws Exception {
    execute(workingDir, null, script, new StandardOutputHandler()
            .redirectToStandardOutput(DEFAULT_OUTPUT_HANDLER_NAME));
  }

  /**
   * Output still goes to standard output under the name "script"; the added collector also copies
   * each line into sw, which is read only after execute has waited for both the process and the
   * handler.
   */
  public static String execute(File workingDir, Env env, Script script) throws Exception {
    StringWriter sw = new StringWriter();
    final LineHandler collector = new LineHandler() {
      public void line(String line) {
        // Each line is followed by a line feed, so the returned string keeps the line breaks.
        sw.write(line);
        sw.write('\n');
      }
    };
    execute(workingDir, env, script, (OutputHandler) new StandardOutputHandler()
            .redirectToStandardOutput(DEFAULT_OUTPUT_HANDLER_NAME)
            .add(collector));
    return sw.toString();
  }
  
  public static void execute(File workingDir, Env env, Script script, OutputHandler handler)
          throws Exception {
    log.trace("Executing script " + script.getName());
    File scriptFile = SpaceUtil.createTempFile(workingDir, "liverebel-script.sh");
    try {
      script.fillFile(scriptFile);
      // The reassignment matters: on Windows the file is moved, and the finally block must delete
      // the moved file, not the original path.
      scriptFile = makeFileExecutable(workingDir, scriptFile);
      log.trace("Script temp file is " + scriptFile);
      ExecUtil.executeWithNormalExit(getExecutableAbsolutePath(scriptFile), env, workingDir, handler);
      log.trace("Finished execution of " + script.getName());
    } finally {
      boolean deleted = FileUtils.deleteQuietly(scriptFile);
      log.trace(deleted ? "Succesfully" : "Unsuccessfully deleted script temp file:" + scriptFile);
    }
  }

  private static String getExecutableAbsolutePath(File scriptFile) {
    return scriptFile.getAbsolutePath();
  }
  
  /**
   * A file named X becomes X.cmd in the same directory.
   */
  private static File makeFileExecutable(File workingDir, File scriptFile) throws Exception {
    if (IS_OS_WINDOWS) {
      File dest = new File(scriptFile.getParentFile(), scriptFile.getName() + ".cmd");
      FileUtils.moveFile(scriptFile, dest);
      return dest;
    } else {
      ExecUtil.executeWithNormalExit("chmod 700 " + getExecutableAbsolutePath(scriptFile), null, 
          workingDir, "ScriptExecutor");
      return scriptFile;
    }
  }

}
