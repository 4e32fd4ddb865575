/*
 * A resource-backed class that keeps the loader that created it, so its superclass is resolved by
 * name through that same loader chain.
 */
package com.talnolio.liverebel.diff.input.impl;

import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.input.DiffResource;

public class StandardDiffClass extends ResourceDiffClass {

    private final DiffClassLoader loader;

    public StandardDiffClass(String name, DiffClassLoader loader, DiffResource resource) {
        super(name, resource);
        if (loader == null) {
            throw new IllegalArgumentException("Loader must be provided.");
        }
        this.loader = loader;
    }

    public DiffClass getSuperClass() {
        String superName = getSuperName();
        if (superName == null) return null;

        // Returns null when no loader in the chain has the superclass's class file, which ends the
        // BaseDiffClass walk at that level.
        return loader.loadClass(superName);
    }

}
