package com.talnolio.liverebel.util.exec.handlers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Handles the output of a started process: each stream is read to its end on a thread of its own,
 * so the child never blocks on a full pipe, and every line is passed to {@link #line}.
 */
public abstract class OutputHandler {

  private final List<Thread> readers = new ArrayList<Thread>();

  public void standardOutput(InputStream in) {
    read(in, false);
  }

  public void errorStream(InputStream in) {
    read(in, true);
  }

  /**
   * Waits until every stream handed in so far has been read to its end.
   */
  public void waitFor() throws InterruptedException {
    List<Thread> started;
    synchronized (readers) {
      started = new ArrayList<Thread>(readers);
    }
    for (Thread t : started) {
      t.join();
    }
  }

  protected abstract void line(String line, boolean error);

  private void read(final InputStream in, final boolean error) {
    Thread reader = new Thread("OutputHandler-" + (error ? "err" : "out")) {
      public void run() {
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        try {
          for (String l; (l = r.readLine()) != null;) {
            line(l, error);
          }
        } catch (IOException e) {
          // the stream was closed under us: nothing more to read
        } finally {
          IOUtils.closeQuietly(r);
        }
      }
    };
    reader.setDaemon(true);
    synchronized (readers) {
      readers.add(reader);
    }
    reader.start();
  }
}
