/*
 * Holds the list of top-level diff items and the highest Level among them, computed once at
 * construction. The is* checks cascade, so each holds for its own level and every level above it:
 * isChanges is true for INFO through ERROR, and all of them are false when maxLevel is null.
 * getItems(Level) returns copies filtered through DiffItem.filter, and getReverse builds and
 * caches the reversed result on its first call.
 */
package com.talnolio.liverebel.diff.result.impl;

import com.talnolio.liverebel.diff.result.DiffItem;
import com.talnolio.liverebel.diff.result.DiffResult;
import com.talnolio.liverebel.diff.result.Level;

import java.util.ArrayList;
import java.util.List;

public class DiffResultImpl implements DiffResult {

    private final List<DiffItem> items;
    private final Level maxLevel;
    
    /**
     * This field is transient, so after deserialization it is null and is rebuilt on the first
     * getReverse call.
     */
    private transient DiffResult reverse;

    public DiffResultImpl(List<DiffItem> items) {
        this.items = items;
        this.maxLevel = findMaxLevel();
    }

    @Override
    public List<DiffItem> getItems() {
        return items;
    }

    @Override
    public List<DiffItem> getItems(Level minLevel) {
        // A null threshold returns the stored list itself, not a copy.
        if (minLevel == null) {
            return getItems();
        }

        List<DiffItem> result = new ArrayList<DiffItem>();
        for (DiffItem item: items) {
            DiffItem filtered = item.filter(minLevel);
            if (filtered != null) {
                result.add(filtered);
            }
        }
        return result;
    }

    @Override
    public Level getMaxLevel() {
        return maxLevel;
    }

    @Override
    public boolean isUnknown() {
        return false;
    }

    @Override
    public boolean isErrors() {
        return Level.ERROR.equals(maxLevel);
    }

    @Override
    public boolean isRefactors() {
        return isErrors() || Level.REFACTOR.equals(maxLevel);
    }

    @Override
    public boolean isWarnings() {
        return isRefactors() || Level.WARNING.equals(maxLevel);
    }

    @Override
    public boolean isChanges() {
        return isWarnings() || Level.INFO.equals(maxLevel);
    }

    /**
     * Every item must report a non-null level, since isMax is called on it directly; unlike
     * DiffItemImpl, null levels are not skipped. An empty list, or one holding only NOP levels,
     * gives null.
     */
    private Level findMaxLevel() {
        if (items == null) {
            return null;
        }

        Level result = Level.NOP;

        for (DiffItem item: items) {
            Level level = item.getMaxLevel();
            if (level.isMax()) {
                return level;
            } else if (level.compareTo(result) > 0) {
                result = level;
            }
        }

        if (Level.NOP == result) {
            return null;
        }

        return result;
    }

    @Override
    public DiffResult getReverse() {
        if (reverse == null) {
            List<DiffItem> reverseItems = new ArrayList<DiffItem>();
            for (DiffItem item: items) {
                reverseItems.add(item.getReverse());
            }
            reverse = new DiffResultImpl(reverseItems);
        }
        return reverse;
    }

}
