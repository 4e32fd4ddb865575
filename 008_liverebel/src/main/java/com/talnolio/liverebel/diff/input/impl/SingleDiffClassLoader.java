/*
 * A class loader for one code root of a version. It registers that root with the shared
 * DiffClassesImpl when built and finds resources by putting the root in front of relative names.
 */
package com.talnolio.liverebel.diff.input.impl;

import com.talnolio.liverebel.diff.input.DiffResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleDiffClassLoader extends BaseDiffClassLoader {

    private static final Logger log = LoggerFactory.getLogger(SingleDiffClassLoader.class);

    private final DiffClassesImpl classes;
    private final String path;

    public SingleDiffClassLoader(DiffClassLoader parent, boolean override, DiffClassesImpl classes, String path) {
        super(parent, override);
        this.classes = classes;
        // addCodeSource rejects a null path, so construction fails in that case. Unlike
        // MultiDiffClassLoader, no '/' is appended, so the path must end with the separator
        // itself, both for prefix matching and for joining names.
        this.classes.addCodeSource(path, this);
        this.path = path;
    }

    @Override
    protected DiffResource findResource(String name) {
        // For example, path WEB-INF/classes/ and name a/B.class give WEB-INF/classes/a/B.class.
        DiffResource result = classes.getResource(path + name);
        if (result != null) {
            log.trace("Found {} ({}) from '{}'", new Object[]{name, classes.getVersion(), path});
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format("%s [%s]", getClass().getSimpleName(), path);
    }
}
