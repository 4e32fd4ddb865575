/*
 * A view of one class in a compared version: its dotted name, raw bytecode, parsed ASM ClassNode
 * and superclass chain, which hasSuperClass and hasAnySuperClass walk by name.
 */
package com.talnolio.liverebel.diff.input;

import java.util.Set;

import org.objectweb.asm.tree.ClassNode;

public interface DiffClass {
    String getName();

    byte[] getByteCode();

    ClassNode getNode();

    String getSuperName();

    DiffClass getSuperClass();

    boolean hasSuperClass(String name);

    boolean hasAnySuperClass(Set<String> names);
}
