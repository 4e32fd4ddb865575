/*
 * A ClassDiffContext that supplies no classes, reports no reinitialization and handles no code
 * changes. With it, changed initializer code yields CHANGED_STATIC_INIT, and changed constructor
 * or method code always yields the generic code events.
 */
package com.talnolio.liverebel.diff.klass;

import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.result.Event;

import java.util.Collection;

import org.objectweb.asm.tree.MethodNode;

public class NopClassDiffContext implements ClassDiffContext {

  public DiffClass getOldClass() {
    return null;
  }

  public DiffClass getNewClass() {
    return null;
  }

  public boolean isReinitialized() {
    return false;
  }

  public boolean isReinitializedOnRollback() {
    return false;
  }

  public boolean handleChangedConstructorCode(MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    return false;
  }

  public boolean handleChangedMethodCode(MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    return false;
  }
}
