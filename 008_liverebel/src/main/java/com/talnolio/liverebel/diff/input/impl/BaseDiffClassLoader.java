/*
 * Resolves dotted class names to DiffClass objects along a chain of loaders, much like JVM class
 * loader delegation. loadClass checks a per-loader cache first. It then asks its own findClass or
 * its parent first, depending on override, and caches only the classes it found itself. findClass
 * maps a class name to a .class resource through findResource, which subclasses override to search
 * their roots, while the base version finds nothing. Each class created here holds this loader, so
 * its superclasses resolve through the same chain.
 */
package com.talnolio.liverebel.diff.input.impl;

import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.input.DiffResource;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseDiffClassLoader implements DiffClassLoader {

    private final DiffClassLoader parent;
    /**
     * When true, a class found by this loader wins over the parent's class of the same name. When
     * false, the parent is asked first.
     */
    private final boolean override;
    /**
     * The cache is keyed by dotted class name. Soft references let the garbage collector drop
     * parsed classes under memory pressure, and findClass rebuilds them on the next request.
     * HashMap is not synchronized.
     */
    private final Map<String, Reference<DiffClass>> loadedClasses = new HashMap<String, Reference<DiffClass>>();

    public BaseDiffClassLoader(DiffClassLoader parent, boolean override) {
        this.parent = parent;
        this.override = override;
    }

    @Override
    public final DiffClass loadClass(String name) {
        // A cleared soft reference also yields null here, which falls through to a fresh lookup.
        DiffClass result = findLoadedClass(name);
        if (result != null) return result;

        if (override) {
            // own classes first, then the parent
            result = findClass(name);
            if (result != null) {
                loadedClasses.put(name, new SoftReference<DiffClass>(result));
            } else if (parent != null) {
                // A class found by the parent is cached only in the parent, so on each miss this
                // loader asks the parent again.
                result = parent.loadClass(name);
            }
        } else {
            // parent first, then own classes
            if (parent != null) {
                result = parent.loadClass(name);
            }
            if (result == null) {
                result = findClass(name);
                if (result != null) {
                    loadedClasses.put(name, new SoftReference<DiffClass>(result));
                }
            }
        }
        return result;
    }

    private final DiffClass findLoadedClass(String name) {
        Reference<DiffClass> ref = loadedClasses.get(name);
        return ref == null ? null : ref.get();
    }

    protected DiffClass findClass(String name) {
        // For example, a.b.Foo becomes a/b/Foo.class, relative to whatever roots findResource
        // searches.
        String resourceName = name.replace('.', '/') + ".class";
        DiffResource resource = findResource(resourceName);
        if (resource == null) return null;
        return new StandardDiffClass(name, this, resource);
    }

    protected DiffResource findResource(String name) {
        return null;
    }
}
