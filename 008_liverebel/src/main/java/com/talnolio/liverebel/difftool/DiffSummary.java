/*
 * Accumulates the results of successive comparisons and prints a report: event counts per level,
 * one line per comparison, then totals. Each add records one comparison, and print belongs after
 * the last one.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.input.DiffVersion;
import com.talnolio.liverebel.diff.result.DiffItem;
import com.talnolio.liverebel.diff.result.DiffResult;
import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;

import java.io.PrintStream;
import java.util.EnumMap;
import java.util.List;

public class DiffSummary {

  private final StringBuilder sb = new StringBuilder();
  private final EnumMap<Level, LevelCounter> counters = new EnumMap<Level, LevelCounter>(Level.class);
 
  private int unchanged;
  private int failed;
  private int total;
  
  /**
   * NOP gets no counter; comparisons with no change are tallied in 'unchanged' instead.
   */
  public DiffSummary() {
    for (Level level : Level.values()) {
      if (!Level.NOP.equals(level)) {
        counters.put(level, new LevelCounter(level));
      }
    }
  }
  
  public void add(DiffVersion oldVersion, DiffVersion newVersion, DiffResult result, long time) {
    sb.append(String.format("Compared %s and %s: \t%s \t(%d ms)%n", oldVersion, newVersion, Level.getCompatibility(result), time));
    
    total++;
    // A null result means the comparison threw, so it counts as failed.
    if (result == null) {
      failed++;
    } else {
      Level level = result.getMaxLevel();
      if (level == null || Level.NOP == level) {
        unchanged++;
      } else {
        // Each comparison is counted once, under its highest level.
        counters.get(level).value++;
      }
    }
    
    if (result != null) {
      addItems(result.getItems());
    }
  }

  private void addItems(List<DiffItem> items) {
    if (items == null) {
      return;
    }
    // Walks the item tree depth-first so that events of nested items are counted too.
    for (DiffItem item : items) {
      for (Event event : item.getEvents()) {
        addEvent(event);
      }
      addItems(item.getChildren());
    }
  }

  private void addEvent(Event event) {
    counters.get(event.getLevel()).addEvent(event);
  }
  
  public void print(PrintStream out) {
    out.println();
    out.println("SUMMARY:");
    // EnumMap iterates in Level declaration order, so the sections print in that order.
    for (LevelCounter counter : counters.values()) {
      counter.printEvents(out);
    }
    
    out.println();
    out.println(sb);
    
    out.format("Total no of comparisons: %d, ", total);
    for (LevelCounter counter : counters.values()) {
      counter.print(out);
    }
    out.format("%s: %d, %s: %d%n",Level.NOP.getCompatibility(), unchanged, "Failed", failed);
  }

}
