package com.talnolio.liverebel.diff;

import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.result.Event;

import java.util.Collection;

import org.objectweb.asm.tree.MethodNode;

/**
 * Base for framework-specific handlers; both hooks return false by default, meaning the plugin
 * does not handle the change, so subclasses override only the cases they know.
 */
public abstract class DiffPlugin {

  /**
   * Handles a case when constructor code has changed between two versions.
   *
   * @param oldClass old version of the class.
   * @param newClass new version of the class.
   * @param oldMethod old version of the method.
   * @param newMethod new version of the method.
   * @param events add any events found to this collection.
   * @return true if found change could be handled by this plugin.
   */
  public boolean handleChangedConstructorCode(DiffClass oldClass,
      DiffClass newClass,
      MethodNode oldMethod,
      MethodNode newMethod,
      Collection<Event> events) {
    // false means no event from this plugin covers the constructor change.
    return false;
  }

  /**
   * Handles a case when method code has changed between two versions.
   *
   * @param oldClass old version of the class.
   * @param newClass new version of the class.
   * @param oldMethod old version of the method.
   * @param newMethod new version of the method.
   * @param events add any events found to this collection.
   * @return true if found change could be handled by this plugin.
   */
  public boolean handleChangedMethodCode(DiffClass oldClass,
      DiffClass newClass,
      MethodNode oldMethod,
      MethodNode newMethod,
      Collection<Event> events) {
    // false means no event from this plugin covers the method change.
    return false;
  }

}
