/*
 * A class loader over several code roots of one version, searched in the order they were added.
 * Each root is also registered with the shared DiffClassesImpl, so getClass routes any path under
 * that root back to this loader.
 */
package com.talnolio.liverebel.diff.input.impl;

import com.talnolio.liverebel.diff.input.DiffResource;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiDiffClassLoader extends BaseDiffClassLoader {

    private static final Logger log = LoggerFactory.getLogger(MultiDiffClassLoader.class);

    private final DiffClassesImpl classes;
    private final List<String> paths = new ArrayList<String>();

    public MultiDiffClassLoader(DiffClassLoader parent, boolean override, DiffClassesImpl classes) {
        super(parent, override);
        this.classes = classes;
    }

    public void addPath(DiffResource dir) {
        if (dir != null) {
            // The appended '/' makes the prefix match only entries inside dir, and lets
            // findResource join it with a relative name such as a/B.class. A null dir is ignored.
            addPath(dir.getFullPath() + "/");
        }
    }

    private void addPath(String path) {
        paths.add(path);
        classes.addCodeSource(path, this);
    }

    @Override
    protected DiffResource findResource(String name) {
        // The first root that holds the resource wins, so earlier roots shadow later ones when two
        // contain the same class.
        for (String path : paths) {
            DiffResource result = classes.getResource(path + name);
            if (result != null) {
                log.trace("Found {} ({}) from '{}'", new Object[]{name, classes.getVersion(), path});
                return result;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return String.format("%s %s", getClass().getSimpleName(), paths);
    }
}
