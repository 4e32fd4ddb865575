/*
 * Holds, for one level, how many comparisons peaked there and how often each event of that level
 * occurred; DiffSummary fills and prints it.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LevelCounter {
  
  final Level level;
  
  /**
   * Counts comparisons whose highest level is this one; DiffSummary increments it.
   */
  int value = 0;
  final Map<Event, EventCounter> eventCounters = new HashMap<Event, EventCounter>();
  
  public LevelCounter(Level level) {
    this.level = level;
  }
  public void print(PrintStream out) {
    if (Level.REFACTOR == level && value == 0) {
      return; // do not show 0 refactors
    }
    out.format("%s: %d, ", level.getCompatibility(), value);
  }
  
  void addEvent(Event event) {
    // Events equal under Event's equals and hashCode share one counter, which starts at 1 the
    // first time the event is seen.
    EventCounter counter = eventCounters.get(event);
    if (counter == null) {
      counter = new EventCounter(event, 1);
      eventCounters.put(event, counter);
    } else {
      counter.value++;
    }
  }
  
  void printEvents(PrintStream out) {
    // REFACTOR is omitted when it has no events, matching print, while every other level always
    // gets a heading.
    if (Level.REFACTOR == level && eventCounters.isEmpty()) {
      return;
    }
    out.println();
    out.format("%s level events:%n", level);
    out.println();
    
    // Sorted by count, keeping events with equal counts
    List<EventCounter> sorted = new ArrayList<EventCounter>(eventCounters.values());
    Collections.sort(sorted);
    for (EventCounter counter : sorted) {
      counter.print(out);
    }
  }
}
