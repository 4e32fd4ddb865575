/*
 * Each constant overrides reverse so that swapping the old and new versions maps ADDED to REMOVED
 * and back, while CHANGED maps to itself.
 */
package com.talnolio.liverebel.diff.result;

/**
 * Direction of changes associated with a {@link DiffItem}.
 */
public enum Direction {

    ADDED {
        @Override
        public Direction reverse() {
            return REMOVED;
        }
    },
    CHANGED {
        @Override
        public Direction reverse() {
            return this;
        }
    },
    REMOVED {
        @Override
        public Direction reverse() {
            return ADDED;
        }
    };

    public abstract Direction reverse();
}
