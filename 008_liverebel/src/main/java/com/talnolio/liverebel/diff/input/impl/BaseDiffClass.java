/*
 * Provides superclass checks for DiffClass implementations, built only on getNode and
 * getSuperClass, which subclasses supply.
 */
package com.talnolio.liverebel.diff.input.impl;

import com.talnolio.liverebel.diff.input.DiffClass;

import java.util.Set;

import org.objectweb.asm.tree.ClassNode;

public abstract class BaseDiffClass implements DiffClass {

    @Override
    public String getSuperName() {
        ClassNode node = getNode();
        // Returns null when no node is available or the class has no superclass, as with
        // java.lang.Object. ASM stores internal names such as java/lang/Object, so the slashes
        // become dots.
        if (node == null || node.superName == null) return null;
        return node.superName.replace('/', '.');
    }

    @Override
    public boolean hasSuperClass(String name) {
        DiffClass klass = this;
        // The loop tests the direct superclass name first and then climbs one level each time
        // through getSuperClass. If a superclass cannot be loaded, the walk ends with false, even
        // when the name sits higher in the real hierarchy.
        do {
            if (name.equals(klass.getSuperName())) return true;
        } while ((klass = klass.getSuperClass()) != null);
        return false;
    }

    @Override
    public boolean hasAnySuperClass(Set<String> names) {
        DiffClass klass = this;
        do {
            if (names.contains(klass.getSuperName())) return true;
        } while ((klass = klass.getSuperClass()) != null);
        return false;
    }
}
