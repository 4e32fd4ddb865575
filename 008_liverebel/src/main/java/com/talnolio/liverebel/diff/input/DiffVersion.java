/*
 * One compared version: its top-level resources, plus lookup of resources by path and of classes.
 */
package com.talnolio.liverebel.diff.input;

import java.util.Collection;

public interface DiffVersion extends ResourceLoader, DiffClasses {
    Collection<? extends DiffResource> getRoots();
}
