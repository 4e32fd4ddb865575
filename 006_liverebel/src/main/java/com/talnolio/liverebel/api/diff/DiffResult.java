package com.talnolio.liverebel.api.diff;

import java.io.PrintStream;

/**
 * The comparison of two application versions, as the diff engine reports it, with its
 * compatibility verdict and a printed form.
 */
public interface DiffResult extends com.talnolio.liverebel.diff.result.DiffResult {
  String getCompatibility();

  void print(PrintStream out);
}
