/*
 * Holds the class view of one version: a ResourceLoader for raw lookups, plus an ordered map from
 * path prefix to the DiffClassLoader that owns that code root. Loaders register themselves through
 * addCodeSource. getClass picks the first registered prefix that the requested resource path
 * starts with, strips it, and hands the rest, turned into a class name, to that prefix's loader.
 * Resource lookups go straight to the wrapped loader, and the class loaders call back into
 * getResource to find class files.
 */
package com.talnolio.liverebel.diff.input.impl;

import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.input.DiffClasses;
import com.talnolio.liverebel.diff.input.DiffResource;
import com.talnolio.liverebel.diff.input.ResourceLoader;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class DiffClassesImpl implements DiffClasses, ResourceLoader {
    private static final String CLASS_SUFFIX = ".class";

    private final String version;
    private final ResourceLoader loader;
    /**
     * LinkedHashMap keeps registration order, which decides the winner when several prefixes match
     * one path. Adding an existing prefix again replaces its loader but keeps its original
     * position.
     */
    private final Map<String, DiffClassLoader> loaders = new LinkedHashMap<String, DiffClassLoader>();

    public DiffClassesImpl(ResourceLoader loader, String version) {
        if (loader == null) {
            throw new IllegalArgumentException("Loader must be provided.");
        }
        if (version == null) {
            throw new IllegalArgumentException("Version must be provided.");
        }
        this.loader = loader;
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public void addCodeSource(String prefix, DiffClassLoader loader) {
        if (prefix == null) {
            throw new IllegalArgumentException("Prefix must be provided.");
        }
        if (loader == null) {
            throw new IllegalArgumentException("Loader must be provided.");
        }
        loaders.put(prefix, loader);
    }

    @Override
    public DiffResource getResource(String path) {
        return loader.getResource(path);
    }

    @Override
    public DiffClass getClass(String path) {
        Set<Map.Entry<String, DiffClassLoader>> es = loaders.entrySet();
        for (Map.Entry<String, DiffClassLoader> e : es) {
            String prefix = e.getKey();

            // This is a plain string prefix test with no boundary check, so a prefix needs a
            // trailing '/' to match only entries under its root. MultiDiffClassLoader appends one.
            if (path.startsWith(prefix)) {
                // For example, prefix WEB-INF/classes/ and path WEB-INF/classes/a/B.class give the
                // class name a.B.
                String name = toClassName(path.substring(prefix.length()));
                DiffClassLoader loader = e.getValue();
                // The first matching loader's answer is returned even when it is null; later
                // matching prefixes are not tried.
                return loader.loadClass(name);
            }
        }
        return null;
    }

    public String toString() {
        // getClass() here is Object.getClass, not the getClass(String) lookup above.
        return String.format("%s (%s) %s", getClass().getSimpleName(), version, loaders.keySet());
    }

    /**
     * Assumes the name ends in .class: the last six characters are cut without a check, and a name
     * shorter than that throws StringIndexOutOfBoundsException.
     */
    private static String toClassName(String resourceName) {
        return resourceName.substring(0, resourceName.length() - CLASS_SUFFIX.length()).replace('/', '.');
    }

}
