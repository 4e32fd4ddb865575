/*
 * A DiffClass backed by a single DiffResource. It reads the bytes and parses them into an ASM
 * ClassNode on first use, then keeps both for later calls. It has no loader, so getSuperClass
 * returns null and the BaseDiffClass walks stop after the direct superclass name.
 */
package com.talnolio.liverebel.diff.input.impl;

import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.input.DiffResource;
import com.talnolio.liverebel.diff.klass.AsmUtil;

import org.objectweb.asm.tree.ClassNode;

public class ResourceDiffClass extends BaseDiffClass {

    private final String name;
    private final DiffResource resource;

    /**
     * Both fields are filled lazily and kept for later calls, without synchronization.
     */
    private byte[] bytecode;
    private ClassNode node;

    public ResourceDiffClass(String name, DiffResource resource) {
        if (name == null) {
            throw new IllegalArgumentException("Name must be provided.");
        }
        if (resource == null) {
            throw new IllegalArgumentException("Resource must be provided.");
        }
        this.name = name;
        this.resource = resource;
    }

    public ResourceDiffClass(DiffResource resource) {
        if (resource == null) {
            throw new IllegalArgumentException("Resource must be provided.");
        }
        this.resource = resource;
        // With no name given, the bytecode is parsed at once to read the internal name, so a/b/C
        // becomes a.b.C. If the resource has no content, getNode returns null and this line throws
        // NullPointerException.
        this.name = getNode().name.replace('/', '.');
    }

    public String getName() {
        return name;
    }

    public byte[] getByteCode() {
        // If getContent returns null, the read is tried again on every call.
        if (bytecode == null && resource != null) {
            bytecode = resource.getContent();
        }
        return bytecode;
    }

    public ClassNode getNode() {
        // Calling getByteCode first fills the bytecode field, and the parse then reads that field.
        if (node == null && getByteCode() != null) {
            node = AsmUtil.getClassNode(bytecode);
        }
        return node;
    }

    /**
     * StandardDiffClass overrides this to resolve the superclass through its loader.
     */
    public DiffClass getSuperClass() {
        return null;
    }
}
