/*
 * Reports how the class-level signature differs between an old and a new ASM ClassNode, adding one
 * Event per kind of change to the caller's collection. The entry method runs five comparisons in a
 * fixed order: bytecode version, access flags, inner-class kind, superclass and implemented
 * interfaces. The inner-class kind is computed third because its result steers the last two steps,
 * which then record anonymous-class or local-class events instead of plain class events. A
 * superclass change may be handed to ClassStructureDiffUtil, which can report it as a rename
 * instead.
 */
package com.talnolio.liverebel.diff.klass;

import com.talnolio.liverebel.diff.events.ClassEvents;
import com.talnolio.liverebel.diff.events.InnerClassEvents;
import com.talnolio.liverebel.diff.klass.ClassTypeUtil.ClassType;
import com.talnolio.liverebel.diff.klass.InnerClassUtil.InnerClassType;
import com.talnolio.liverebel.diff.result.Event;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles changes in the class signature.
 */
public class ClassSignatureDiffUtil {
  /**
   * Used only for trace-level output of the values being compared.
   */
  private static final Logger log = LoggerFactory.getLogger(ClassSignatureDiffUtil.class);

  /**
   * This method does not consider constant pool.
   */
  public static void diffClassSignature(ClassDiffContext ctx, ClassNode oldClass, ClassNode newClass, Collection<Event> events) {
    // Events are appended in call order; the only ordering need is that the inner-class kind is
    // known before the superclass and interface steps.
    compareVersion(oldClass, newClass, events);
    compareAccessFlag(oldClass, newClass, events);
    // A null result means the kind changed, so the two following steps fall through to their plain
    // class events.
    InnerClassType innerClassType = compareInnerClassType(oldClass, newClass, events);
    compareSuperClass(ctx, oldClass, newClass, events, innerClassType);
    compareInterfaces(oldClass, newClass, events, innerClassType);
  }

  private static void compareVersion(ClassNode oldClass, ClassNode newClass, Collection<Event> events) {
    // Compared as the raw int ASM stores, so any difference yields a single event.
    if (oldClass.version != newClass.version) {
      log.trace("old version: {} new version: {}", oldClass.version, newClass.version);
      events.add(ClassEvents.CHANGED_CLASS_VERSION);
    }
  }

  private static void compareAccessFlag(ClassNode oldClass, ClassNode newClass, Collection<Event> events) {
    int oldAccess = oldClass.access;
    int newAccess = newClass.access;
    // Identical flags end the check before any event is recorded; the locals copied above are the
    // values that get normalized step by step below.
    if (oldClass.access == newClass.access) {
      return;
    }
    log.trace("old access: {} new access: {}", oldClass.access, newClass.access);
    // A visibility change is reported once, then both values pass through the same OpcodeUtil
    // normalization before the type and flag checks that follow.
    if (OpcodeUtil.getVisibility(oldAccess) != OpcodeUtil.getVisibility(newAccess)) {
      events.add(ClassEvents.CHANGED_CLASS_VISIBILITY);
      oldAccess = OpcodeUtil.toAllVisibilities(oldAccess);
      newAccess = OpcodeUtil.toAllVisibilities(newAccess);
    }
    ClassType oldType = ClassTypeUtil.getType(oldAccess);
    ClassType newType = ClassTypeUtil.getType(newAccess);
    // getType returns null when the type bits match none of its combinations; then no type event
    // is recorded and the type bits stay in place, so a change in them can still surface as
    // CHANGED_CLASS_FLAGS. Example: old ACC_PUBLIC|ACC_SUPER (CLASS) and new
    // ACC_PUBLIC|ACC_FINAL|ACC_SUPER (FINAL_CLASS) add CHANGED_CLASS_TO_FINAL, and toAllTypes sets
    // every type bit in both, so they become equal and no flag event follows.
    if (oldType != null && newType != null && !oldType.equals(newType)) {
      compareClassType(oldType, newType, events);
      oldAccess = ClassTypeUtil.toAllTypes(oldAccess);
      newAccess = ClassTypeUtil.toAllTypes(newAccess);
    }
    // Any bits that still differ after the normalizations give one generic flag event, in addition
    // to any visibility or type event recorded above.
    if (oldAccess != newAccess) {
      events.add(ClassEvents.CHANGED_CLASS_FLAGS);
    }
  }

  /**
   * Maps an (old, new) kind pair to one event; the caller only invokes it with two different
   * non-null kinds, so equal pairs never reach the inner switches.
   */
  private static void compareClassType(ClassType oldType, ClassType newType, Collection<Event> events) {
    switch (oldType) {
      case ABSTRACT_CLASS:
        switch (newType) {
          // An abstract class becoming final is reported only as a change to final, not also as a
          // loss of abstract.
          case FINAL_CLASS:
            events.add(ClassEvents.CHANGED_CLASS_TO_FINAL);
            break;
          case INTERFACE:
            events.add(ClassEvents.CHANGED_CLASS_TO_INTERFACE);
            break;
          case ANNOTATION:
            events.add(ClassEvents.CHANGED_CLASS_TO_ANNOTATION);
            break;
          case ENUM:
            events.add(ClassEvents.CHANGED_CLASS_TO_ENUM);
            break;
          case CLASS:
            events.add(ClassEvents.CHANGED_CLASS_TO_NONABSTRACT);
            break;
          default:
            break;
        }
        break;
      case FINAL_CLASS:
        switch (newType) {
          case ABSTRACT_CLASS:
            events.add(ClassEvents.CHANGED_CLASS_TO_ABSTRACT);
            break;
          case INTERFACE:
            events.add(ClassEvents.CHANGED_CLASS_TO_INTERFACE);
            break;
          case ANNOTATION:
            events.add(ClassEvents.CHANGED_CLASS_TO_ANNOTATION);
            break;
          case ENUM:
            events.add(ClassEvents.CHANGED_CLASS_TO_ENUM);
            break;
          case CLASS:
            events.add(ClassEvents.CHANGED_CLASS_TO_NONFINAL);
            break;
          default:
            break;
        }
        break;
      case INTERFACE:
        switch (newType) {
          // Any of the three class kinds as target yields the same event when the source is an
          // interface; annotation and enum sources below group them the same way.
          case ABSTRACT_CLASS:
          case FINAL_CLASS:
          case CLASS:
            events.add(ClassEvents.CHANGED_INTERFACE_TO_CLASS);
            break;
          case ANNOTATION:
            events.add(ClassEvents.CHANGED_INTERFACE_TO_ANNOTATION);
            break;
          case ENUM:
            events.add(ClassEvents.CHANGED_INTERFACE_TO_ENUM);
            break;
          default:
            break;
        }
        break;
      case ANNOTATION:
        switch (newType) {
          case ABSTRACT_CLASS:
          case FINAL_CLASS:
          case CLASS:
            events.add(ClassEvents.CHANGED_ANNOTATION_TO_CLASS);
            break;
          case INTERFACE:
            events.add(ClassEvents.CHANGED_ANNOTATION_TO_INTERFACE);
            break;
          case ENUM:
            events.add(ClassEvents.CHANGED_ANNOTATION_TO_ENUM);
            break;
          default:
            break;
        }
        break;
      case ENUM:
        switch (newType) {
          case ABSTRACT_CLASS:
          case FINAL_CLASS:
          case CLASS:
            events.add(ClassEvents.CHANGED_ENUM_TO_CLASS);
            break;
          case INTERFACE:
            events.add(ClassEvents.CHANGED_ENUM_TO_INTERFACE);
            break;
          case ANNOTATION:
            events.add(ClassEvents.CHANGED_ENUM_TO_ANNOTATION);
            break;
          default:
            break;
        }
        break;
      // For a plain class, each event names only the kind it became.
      case CLASS:
        switch (newType) {
          case ABSTRACT_CLASS:
            events.add(ClassEvents.CHANGED_CLASS_TO_ABSTRACT);
            break;
          case FINAL_CLASS:
            events.add(ClassEvents.CHANGED_CLASS_TO_FINAL);
            break;
          case INTERFACE:
            events.add(ClassEvents.CHANGED_CLASS_TO_INTERFACE);
            break;
          case ANNOTATION:
            events.add(ClassEvents.CHANGED_CLASS_TO_ANNOTATION);
            break;
          case ENUM:
            events.add(ClassEvents.CHANGED_CLASS_TO_ENUM);
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  /**
   * @return the inner class type shared by both classes, or null if it changed
   */
  private static InnerClassType compareInnerClassType(ClassNode oldClass, ClassNode newClass, Collection<Event> events) {
    // The old value must not be null, since equals is called on it and the switch below would
    // throw on null.
    InnerClassType oldInnerClassType = InnerClassUtil.getType(oldClass);
    InnerClassType newInnerClassType = InnerClassUtil.getType(newClass);
    if (oldInnerClassType.equals(newInnerClassType)) {
      return oldInnerClassType;
    }
    // Only changes among INNER, NESTED and LOCAL have events; a change to or from any other kind,
    // such as ANONYMOUS, records nothing but still returns null.
    switch (oldInnerClassType) {
      case INNER:
        switch (newInnerClassType) {
          case NESTED:
            events.add(InnerClassEvents.CHANGED_INNER_TO_NESTED);
            break;
          case LOCAL:
            events.add(InnerClassEvents.CHANGED_INNER_TO_LOCAL);
            break;
          default:
            break;
        }
        break;
      case NESTED:
        switch (newInnerClassType) {
          case INNER:
            events.add(InnerClassEvents.CHANGED_NESTED_TO_INNER);
            break;
          case LOCAL:
            events.add(InnerClassEvents.CHANGED_NESTED_TO_LOCAL);
            break;
          default:
            break;
        }
        break;
      case LOCAL:
        switch (newInnerClassType) {
          case INNER:
            events.add(InnerClassEvents.CHANGED_LOCAL_TO_INNER);
            break;
          case NESTED:
            events.add(InnerClassEvents.CHANGED_LOCAL_TO_NESTED);
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    // Null tells the callers the kind changed, so they use the top-level class events.
    return null;
  }

  private static void compareSuperClass(ClassDiffContext ctx, ClassNode oldClass, ClassNode newClass, Collection<Event> events, InnerClassType innerClassType) {
    log.trace("old super: {} new super: {}", oldClass.superName, newClass.superName);
    // superName is null only for java/lang/Object and module-info; two nulls count as equal.
    if (oldClass.superName == null ? newClass.superName != null : !oldClass.superName.equals(newClass.superName)) {
      // innerClassType is the kind shared by both versions; an anonymous or local class gets its
      // own event and skips the structural check.
      if (InnerClassType.ANONYMOUS.equals(innerClassType)) {
        events.add(InnerClassEvents.ANONYMOUS_CHANGED_SUPERCLASS);
      } else if (InnerClassType.LOCAL.equals(innerClassType)) {
        events.add(InnerClassEvents.LOCAL_CHANGED_SUPERCLASS);
      } else {
        // With refactoring detection enabled, ClassStructureDiffUtil may record RENAMED_SUPERCLASS
        // and return true, which suppresses the plain superclass event.
        if (!ClassStructureDiffUtil.compareSuperClass(ctx, oldClass, newClass, events)) {
          events.add(ClassEvents.CHANGED_SUPERCLASS);
        }
      }
    }
  }

  private static void compareInterfaces(ClassNode oldClass, ClassNode newClass, Collection<Event> events, InnerClassType innerClassType) {
    log.trace("old interfaces: {} new interfaces: {}", oldClass.interfaces, newClass.interfaces);
    // Copying into sets makes order and repeated names irrelevant, so merely reordering the
    // interface list yields no event.
    Set<String> oldInterfaces = new HashSet<String>(oldClass.interfaces);
    Set<String> newInterfaces = new HashSet<String>(newClass.interfaces);
    // True when the new list names an interface absent from the old one.
    if (!oldInterfaces.containsAll(newInterfaces)) {
      if (InnerClassType.ANONYMOUS.equals(innerClassType)) {
        // An anonymous class with exactly one interface before and after, different ones, is
        // treated as swapping it: old {Runnable}, new {Callable} records only
        // ANONYMOUS_CHANGED_INTERFACE. With old {A} and new {A, B} the sizes differ, so
        // ANONYMOUS_NEW_INTERFACE is recorded and the removal check finds nothing.
        if (oldInterfaces.size() == 1 && newInterfaces.size() == 1) {
          events.add(InnerClassEvents.ANONYMOUS_CHANGED_INTERFACE);
          return; // no removed interface event
        }
        events.add(InnerClassEvents.ANONYMOUS_NEW_INTERFACE);
      } else if (InnerClassType.LOCAL.equals(innerClassType)) {
        events.add(InnerClassEvents.LOCAL_NEW_INTERFACE);
      } else {
        events.add(ClassEvents.NEW_IMPLEMENTED_INTERFACE);
      }
    }
    // True when an old interface is gone; both checks can fire together, so old {A, B} and new {A,
    // C} record one added and one removed event.
    if (!newInterfaces.containsAll(oldInterfaces)) {
      if (InnerClassType.ANONYMOUS.equals(innerClassType)) {
        events.add(InnerClassEvents.ANONYMOUS_REMOVED_INTERFACE);
      } else if (InnerClassType.LOCAL.equals(innerClassType)) {
        events.add(InnerClassEvents.LOCAL_REMOVED_INTERFACE);
      } else {
        events.add(ClassEvents.REMOVED_IMPLEMENTED_INTERFACE);
      }
    }
  }
}
