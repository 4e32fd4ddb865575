package com.talnolio.liverebel.diff;

/**
 * Output modes of a comparison report: the detail of each compared pair (its compatibility and the
 * added, changed and removed items with their events) and the summary after all pairs.
 */
public enum CompareMode {
  DETAILS, SUMMARY
}
