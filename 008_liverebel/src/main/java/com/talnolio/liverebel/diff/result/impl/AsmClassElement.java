/*
 * Wraps a printed signature string as a serializable ClassElement whose toString returns that
 * string. The private constructor forces creation through the static factories, which print fields
 * and methods with AsmPrintUtil.
 */
package com.talnolio.liverebel.diff.result.impl;

import com.talnolio.liverebel.diff.klass.AsmPrintUtil;
import com.talnolio.liverebel.diff.result.ClassElement;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

public class AsmClassElement implements ClassElement {

    private static final long serialVersionUID = 1L;

    private final String signature;

    private AsmClassElement(String signature) {
        this.signature = signature;
    }

    @Override
    public String toString() {
        return signature;
    }

    /**
     * A single shared instance with an empty signature stands for the class signature itself, and
     * every call to newClassSignatureElement returns it.
     */
    private static final ClassElement CLASS_SIGNATURE_ELEMENT = new AsmClassElement("");

    public static ClassElement newClassSignatureElement() {
        return CLASS_SIGNATURE_ELEMENT;
    }

    public static ClassElement newFieldElement(FieldNode field) {
        return new AsmClassElement(AsmPrintUtil.printField(field));
    }

    public static ClassElement newMethodElement(ClassNode clazz, MethodNode method) {
        return new AsmClassElement(AsmPrintUtil.printMethod(clazz, method));
    }

}
