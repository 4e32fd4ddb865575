package com.talnolio.liverebel.util.exec;

import com.talnolio.liverebel.util.exec.handlers.OutputHandler;
import com.talnolio.liverebel.util.exec.handlers.StandardOutputHandler;
import com.talnolio.liverebel.util.exec.handlers.StringOutputHandler;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for launching processes.
 * Handles for example process destroying from shutdown hooks.
 */
public class ExecUtil {

  private static final Logger log = LoggerFactory.getLogger(ExecUtil.class);

  /**
   * Executes the given command and waits for the command to finish execution.
   * Throws exceptions if the exit value is not zero. Logs output using StandardOutputHandler.
   * 
   * @param command the command to start
   * @param env environment variables
   * @param dir working directory
   * @param name the name of the handler
   * @throws Exception
   */
  public static void executeWithNormalExit(String command, Env env, File dir, String name) throws Exception {
    // Output is streamed to standard output under the given name; any non-zero exit value becomes
    // an IllegalStateException.
    int exitValue = execute(command, env, dir, name);
    if (exitValue != 0) {
      throw new IllegalStateException("Unexpected exit value " + exitValue + ".");
    }
  }

  /**
   * Executes the given command and waits for the command to finish execution.
   * Throws exceptions if the exit value is not zero.
   * 
   * @param command the command to start
   * @param env environment variables
   * @param dir working directory
   * @param handler process output handler
   * @throws Exception
   */
  public static void executeWithNormalExit(String command, Env env, File dir, OutputHandler handler) throws Exception {
    int exitValue = execute(command, env, dir, handler);
    if (exitValue != 0) {
      throw new IllegalStateException("Unexpected exit value " + exitValue + ".");
    }
  }

  /**
   * Executes the given command and waits for the command to finish execution.
   * Returns the exit value.
   * 
   * @param command the command to start
   * @param env environment variables
   * @param dir working directory
   * @param name the name of the handler
   * @throws Exception
   */
  public static int execute(String command, Env env, File dir, String name) throws Exception {
    // Waits for the process, then returns its exit value without checking it.
    return execute(command, env, dir, new StandardOutputHandler().redirectToStandardOutput(name));
  }

  /**
   * Executes the command, returns its standard output as a string
   * 
   * @param command the command to start
   * @param env environment variables
   * @param dir working directory
   * @throws Exception
   */
  public static String executeAsString(String command, Env env, File dir) throws Exception {
    // Exit value is ignored here; output is returned whatever the process returned.
    StringOutputHandler handler = new StringOutputHandler("exec");
    execute(command, env, dir, handler);
    return handler.getString();
  }

  /**
   * Executes the given command and waits for the command to finish execution.
   * Returns the exit value.
   * 
   * @param command the command to start
   * @param env environment variables
   * @param dir working directory
   * @param handler process output handler
   * @throws Exception
   */
  private static int execute(String command, Env env, File dir, OutputHandler handler) throws Exception {
    long start = System.currentTimeMillis();
    Process process = start(command, env, dir, handler);
    // Blocks the calling thread until the process exits; there is no timeout.
    int exitValue = process.waitFor();
    if (handler != null) handler.waitFor();
    long time = System.currentTimeMillis() - start;
    log.debug("Executed process " + process + " in " + time + " ms" + " (" + exitValue + ")");
    return exitValue;
  }

  /**
   * Starts the given command and immediately returns the corresponding java.lang.Process object.
   * Also streams the standard output of this process using StandardOutputHandler.
   * 
   * @param command the command to start
   * @param env environment variables
   * @param dir working directory
   * @param name the name of the handler
   * @throws Exception
   */
  public static Process start(String command, Env env, File dir, String name) throws Exception {
    return start(command, env, dir, new StandardOutputHandler().redirectToStandardOutput(name));
  }

  /**
   * Starts the given command and immediately returns the corresponding java.lang.Process object.
   * Also streams the process output to handler
   * 
   * @param command the command to start
   * @param env environment variables
   * @param dir working directory
   * @param handler process output handler
   * @throws Exception
   */
  public static Process start(String command, Env env, File dir, OutputHandler handler) throws Exception {
    // Null means an empty Env, i.e. the child inherits the JVM environment.
    if (env == null) {
      env = new Env();
    }

    // The command string is split on whitespace by Runtime.exec, so paths with spaces break into
    // separate arguments.
    final Process process = Runtime.getRuntime().exec(command, env.getEnvp(), dir);
    final ProcessDestroyer destroyer = new ProcessDestroyer(process);

    try {
      // Each started process registers its own hook, so it is destroyed on JVM exit if still
      // running; the hook is removed once the process ends.
      Runtime.getRuntime().addShutdownHook(destroyer);
      Thread remover = new Thread("ProcessHookRemover-" + process) {
        public void run() {
          try {
            process.waitFor();
            Runtime.getRuntime().removeShutdownHook(destroyer);
          } catch (InterruptedException e) {
            log.debug("Waiting for process {} was interrupted.", process);
          } catch (IllegalStateException e) {
            // shutdown is in progress
          }
        }
      };
      remover.setDaemon(true);
      remover.start();

    } catch (IllegalStateException e) {
      // exit() may have started
      log.debug("Could not add shutdown hook: {}", e.getMessage());
    }
    log.debug("Started process {}...", process);

    if (handler != null) {
      // Handler gets both streams right after start; a handler that does not drain them can make
      // the child block on a full pipe.
      handler.standardOutput(process.getInputStream());
      handler.errorStream(process.getErrorStream());
    }

    return process;
  }

  /**
   * Destroys the process and waits for process termination.
   * 
   * @param process the process to stop
   * @throws InterruptedException
   */
  public static void stop(final Process process) throws InterruptedException {
    // Null and already-exited processes return at once without calling destroy().
    if (process == null || isTerminated(process)) {
      return;
    }

    long start = System.currentTimeMillis();
    log.debug("Stopping process {}...", process);
    process.destroy();
    process.waitFor();
    long time = System.currentTimeMillis() - start;
  }

  /**
   * Destroys the process and waits for process termination. Forcibly halts the
   * destroyer thread if process doesn't stop in timeout milliseconds.
   * 
   * @param process
   *          the process to stop
   * @param timeout
   *          the time to wait for process termination in milliseconds
   * @return true if successfully exited; false if was forcibly halted and process wasn't yet terminated
   * @throws InterruptedException
   */
  public static boolean stop(final Process process, long timeout) throws InterruptedException {
    // Unlike the one-argument stop(), a null process here causes a NullPointerException.
    if (isTerminated(process)) {
      return true;
    }

    Thread stopper = new ProcessStopper(process);
    stopper.start();
    try {
      // Waits at most timeout ms; the stopper thread is interrupted afterwards either way, so it
      // does not keep waiting on waitFor().
      stopper.join(timeout);
      return isTerminated(process);
    } finally {
      stopper.interrupt();
    }
  }

  /**
   * Checks if passed process is terminated
   * 
   * @param process
   * @return true if process has exited
   */
  public static boolean isTerminated(Process process) {
    try {
      // exitValue() throws while the process is still running; that is the only way this class
      // checks liveness.
      process.exitValue();
      return true;
    } catch (IllegalThreadStateException e) {
      return false;
    }
  }

  private static class ProcessStopper extends Thread {

    private final Process process;

    public ProcessStopper(Process process) {
      this.process = process;
      setName("ProcessStopper-" + process.toString());
    }

    public void run() {
      try {
        ExecUtil.stop(process);
      } catch (InterruptedException e) {
        log.debug("Stopping process {} was interrupted.", process);
      }
    }
  }

  /**
   * A shutdown hook that destroys the process if it is still running.
   * 
   */
  private static class ProcessDestroyer extends Thread {

    private final Process process;

    public ProcessDestroyer(Process process) {
      this.process = process;
      setName("ProcessDestroyer-" + process.toString());
    }

    /**
     * Runs during JVM shutdown; destroy() is only requested, not awaited, so shutdown is not
     * delayed.
     */
    public void run() {
      if (isTerminated(process)) {
        return;
      }
      log.debug("Stopping process {}...", process);
      process.destroy();
    }

  }

}
