/*
 * Looks up a class of one version from the key passed to getClass and returns it as a DiffClass.
 */
package com.talnolio.liverebel.diff.input;

public interface DiffClasses {

    DiffClass getClass(String className);

}
