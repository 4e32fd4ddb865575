/*
 * Gives the signature and method diff helpers access to both class versions and the static
 * re-initialization flags. It also lets them hand changed constructor or method bodies to handlers
 * that add to the events collection.
 */
package com.talnolio.liverebel.diff.klass;

import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.result.Event;

import java.util.Collection;

import org.objectweb.asm.tree.MethodNode;

/** Context containing information about classes being inspected. */
interface ClassDiffContext {
  public DiffClass getOldClass();

  public DiffClass getNewClass();

  public boolean isReinitialized();

  public boolean isReinitializedOnRollback();

  public boolean handleChangedConstructorCode(MethodNode oldMethod, MethodNode newMethod,
      Collection<Event> events);

  public boolean handleChangedMethodCode(MethodNode oldMethod, MethodNode newMethod,
      Collection<Event> events);
}
