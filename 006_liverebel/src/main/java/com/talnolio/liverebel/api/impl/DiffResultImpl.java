package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.diff.DiffResult;
import com.talnolio.liverebel.diff.result.DiffItem;
import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The Command Center's comparison of two versions: the diff engine's result, whose items are kept
 * only when the list of differences was asked for, and its highest level. It is sent serialized.
 */
public class DiffResultImpl implements DiffResult {
  private static final long serialVersionUID = 1L;

  private final com.talnolio.liverebel.diff.result.DiffResult result;
  private final Level maxLevel;

  public DiffResultImpl(com.talnolio.liverebel.diff.result.DiffResult result, boolean diffList) {
    this.result = diffList ? result : new com.talnolio.liverebel.diff.result.impl.DiffResultImpl(new ArrayList<DiffItem>());
    this.maxLevel = result.getMaxLevel();
  }

  @Override
  public List<DiffItem> getItems() {
    return result.getItems();
  }

  @Override
  public List<DiffItem> getItems(Level extraLevel) {
    return result.getItems(extraLevel);
  }

  @Override
  public Level getMaxLevel() {
    return maxLevel == null ? Level.NOP : maxLevel;
  }

  @Override
  public boolean isUnknown() {
    return result.isUnknown();
  }

  @Override
  public boolean isErrors() {
    return atLeast(Level.ERROR);
  }

  @Override
  public boolean isRefactors() {
    return atLeast(Level.REFACTOR);
  }

  @Override
  public boolean isWarnings() {
    return atLeast(Level.WARNING);
  }

  @Override
  public boolean isChanges() {
    return atLeast(Level.INFO);
  }

  private boolean atLeast(Level level) {
    return maxLevel != null && maxLevel.compareTo(level) >= 0;
  }

  @Override
  public com.talnolio.liverebel.diff.result.DiffResult getReverse() {
    return result.getReverse();
  }

  @Override
  public String getCompatibility() {
    return Level.getCompatibility(this);
  }

  /**
   * The compatibility, then each difference (direction and path or element, its events with level,
   * description and effect, its children indented), as the diff tool prints them.
   */
  @Override
  public void print(PrintStream out) {
    out.println("Compatibility: " + getCompatibility());
    print(getItems(), "", out);
  }

  private static void print(List<DiffItem> items, String prefix, PrintStream out) {
    for (DiffItem item : items) {
      out.println();
      out.format("%s%s\t%s%n", prefix, item.getDirection(), item.getPath() != null ? item.getPath() : item.getElement());
      for (Event event : item.getEvents()) {
        out.format("%s - %s\t%s\t%s%n", prefix, event.getLevel(), event.getDescription(), event.getEffect() == null ? "" : event.getEffect());
      }
      if (item.getChildren() != null) {
        print(item.getChildren(), prefix + "  ", out);
      }
    }
  }
}
