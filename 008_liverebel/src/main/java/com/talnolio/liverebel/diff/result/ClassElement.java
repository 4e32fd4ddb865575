package com.talnolio.liverebel.diff.result;

import java.io.Serializable;

/**
 * Represents a class or its part. Class, field and method diffs are bound to actual class elements (classes, fields and methods).
 */
public interface ClassElement extends Serializable {

    /**
     * String representation of the element.
     */
    String toString();

}
