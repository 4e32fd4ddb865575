/*
 * Counts occurrences of one event and prints them as a summary line.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.result.Event;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.PrintStream;

class EventCounter implements Comparable<EventCounter> {
  final Event event;
  int value;
  public EventCounter(Event event, int value) {
    super();
    this.event = event;
    this.value = value;
  }
  /**
   * Sorts by descending count: counts 5 and 2 give 2 - 5 = -3, so the larger count comes first.
   */
  @SuppressFBWarnings(value="EQ_COMPARETO_USE_OBJECT_EQUALS", justification="equals not used at the moment")
  public int compareTo(EventCounter o) {
    return o.value - value;
  }
  public void print(PrintStream out) {
    if (event.getEffect() != null) {
      // The count is right-aligned in seven columns, followed by the description and the effect
      // when there is one.
      out.format("%7d\t%s (%s)%n", value, event.getDescription(), event.getEffect());
    } else {
      out.format("%7d\t%s%n", value, event.getDescription());
    }
  }
}
