package com.talnolio.liverebel.diff.result;

import java.io.Serializable;
import java.util.List;

/**
 * Represents the result of comparison between two versions of a diffing module.
 */
public interface DiffResult extends Serializable {

    List<DiffItem> getItems();

    /**
     * A null level returns every item unfiltered.
     */
    List<DiffItem> getItems(Level extraLevel);

    /**
     * Null when no item is above NOP.
     */
    Level getMaxLevel();

    boolean isUnknown();

    boolean isErrors();

    boolean isRefactors();

    boolean isWarnings();

    boolean isChanges();
    
    DiffResult getReverse();

}
