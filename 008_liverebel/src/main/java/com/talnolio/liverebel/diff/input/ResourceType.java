package com.talnolio.liverebel.diff.input;

/**
 * The kinds a DiffResource can report through getType: directory, archive, class, other resource
 * or NOP.
 */
public enum ResourceType {
    DIRECTORY, ARCHIVE, CLASS, RESOURCE, NOP;
}
