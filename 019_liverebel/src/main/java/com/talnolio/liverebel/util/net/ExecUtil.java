/*
 * Runs an external command and returns everything it wrote to standard output, or null if it does
 * not finish within one second. A daemon helper thread reads the output to the end, then destroys
 * and reaps the process, and publishes the text or the error under its own monitor. The calling
 * thread waits on that same monitor until the helper sets its finished flag or the deadline
 * passes. Errors raised while reading are rethrown to the caller.
 */
package com.talnolio.liverebel.util.net;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.InputStream;

class ExecUtil {

  private static final Logger log = LoggerFactory.getLogger(ExecUtil.class);
  /**
   * Milliseconds the caller waits for the command before giving up and returning null.
   */
  private static final long TIMEOUT = 1000L;

  public static String execute(final String command) throws Throwable {
    log.debug("Executing {}", command);

    // Runtime.exec splits the command string on whitespace; an IOException here, such as when the
    // program cannot be found, propagates before any thread starts.
    final Process process = Runtime.getRuntime().exec(command);

    class ProcessHandler extends Thread {
      /**
       * Written by the helper thread and read by the caller only while holding the handler's
       * monitor.
       */
      boolean finished;
      String output;
      Throwable error;

      public void run() {
        // Locals collect the result so that the fields are set together in the synchronized block,
        // even when reading fails.
        String output = null;
        Throwable error = null;
        try {
          InputStream in = process.getInputStream();
          try {
            output = IOUtils.toString(in);
          } finally {
            IOUtils.closeQuietly(in);
            // The output is read to end of stream before the process is destroyed, so waitFor here
            // only reaps it.
            process.destroy();
            process.waitFor();
          }
        } catch (Throwable t) {
          error = t;
        } finally {
          synchronized(this) {
            ProcessHandler.this.output = output;
            ProcessHandler.this.error = error;
            ProcessHandler.this.finished = true;
            this.notifyAll();
          }
        }
      }
      synchronized String waitFor(long timeout) throws Throwable{
        long start = System.currentTimeMillis();
        long end = start + timeout;
        // The loop also absorbs spurious wakeups, recomputing the remaining time against the fixed
        // deadline.
        while(!finished) {
          long time = (end - System.currentTimeMillis());
          // wait(0) would block without limit, so zero counts as timed out
          if (time <= 0) {
            log.debug("Executing {} timed out ({} ms)", command, new Long(timeout));
            // Interrupts the reader thread and destroys the process so the blocked read ends.
            this.interrupt();
            process.destroy();
            return null;
          }
          log.trace("Waiting for " + time + " ms");
          this.wait(time);
        }
        long time = (System.currentTimeMillis() - start);
        log.trace("Executed {} in {} ms", command, new Long(time));
        if (error != null) {
          throw error;
        }
        return output;
      }
    }

    ProcessHandler handler = new ProcessHandler();
    // Daemon status keeps a helper stuck on a hung command from holding the JVM open after a
    // timeout.
    handler.setDaemon(true);
    handler.start();

    return handler.waitFor(TIMEOUT);

  }
}
