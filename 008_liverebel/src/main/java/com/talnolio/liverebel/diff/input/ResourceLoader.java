/*
 * Resolves a path to a DiffResource within one version, and DiffClassesImpl delegates its lookups
 * to one.
 */
package com.talnolio.liverebel.diff.input;

public interface ResourceLoader {
    DiffResource getResource(String path);
}
