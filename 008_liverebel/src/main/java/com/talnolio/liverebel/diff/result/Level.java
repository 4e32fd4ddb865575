package com.talnolio.liverebel.diff.result;

/**
 * Severity level of the changes between two versions of a diffing module.
 */
public enum Level {

    /**
     * Unchanged - no changes detected.
     */
    NOP(1, "Unchanged"),
    /**
     * Compatible - all changes are compatible.
     */
    INFO(2, "Compatible"),
    /**
     * Compatible with warnings.
     */
    WARNING(3, "Compatible with warnings"),
    /**
     * Compatible with refactoring.
     */
    REFACTOR(4, "Compatible with refactoring"),
    /**
     * Incompatible.
     */
    ERROR(5, "Incompatible");

    /**
     * Returned by getCompatibility for a null result, when there is no diff to describe.
     */
    public static final String NO_RESULT = "Failed";

    private final int severity;
    private final String compatibility;

    /**
     * Severity rises in the same order as declaration order, so compareTo and severity() rank
     * levels alike.
     */
    private Level(int level, String compatibility) {
        this.severity = level;
        this.compatibility = compatibility;
    }

    public int severity() {
        return severity;
    }

    public String getCompatibility() {
        return compatibility;
    }

    /**
     * ERROR is the top level, which lets max searches stop early once they reach it.
     */
    public boolean isMax() {
        return this == ERROR;
    }

    public static String getCompatibility(DiffResult result) {
        if (result == null) {
            return NO_RESULT;
        }
        Level level = result.getMaxLevel();
        // A null max level means there were no changes above NOP.
        if (level == null)
            level = NOP;
        return level.getCompatibility();
    }

}
