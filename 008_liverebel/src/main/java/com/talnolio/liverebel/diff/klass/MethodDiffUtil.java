/*
 * Compares an old and a new ASM MethodNode and adds Event constants to a caller-supplied
 * collection. diffMethod runs the signature checks (access flags, then declared exceptions) and
 * then a bytecode comparison. diffClinit runs only a bytecode comparison, and its event is picked
 * from the ClassDiffContext's reinitialization flags. For other changed code, the context first
 * gets a chance to handle the change, and the generic code event is added only when the context
 * returns false.
 */
package com.talnolio.liverebel.diff.klass;

import com.talnolio.liverebel.diff.events.ClinitEvents;
import com.talnolio.liverebel.diff.events.MethodEvents;
import com.talnolio.liverebel.diff.result.Event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MethodDiffUtil {

  private static final Logger log = LoggerFactory.getLogger(MethodDiffUtil.class);

  /**
   * Returns a fresh list holding only signature events; ctx is passed on but the signature checks
   * do not read it.
   */
  public static Collection<Event> diffMethodSignature(ClassDiffContext ctx, MethodNode oldMethod, MethodNode newMethod) {
    List<Event> events = new ArrayList<Event>();
    diffMethodSignature(ctx, oldMethod, newMethod, events);
    return events;
  }

  /**
   * Static initializers are compared by code bytes only; their flags and declared exceptions are
   * not checked here.
   */
  public static void diffClinit(ClassDiffContext ctx, MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    compareClinitCode(ctx, oldMethod, newMethod, events);
  }

  /**
   * Signature events go into the collection before any code event.
   */
  public static void diffMethod(ClassDiffContext ctx, MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    diffMethodSignature(ctx, oldMethod, newMethod, events);
    compareMethodCode(ctx, oldMethod, newMethod, events);
  }

  public static void diffMethodSignature(ClassDiffContext ctx, MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    compareAccessFlag(oldMethod, newMethod, events);
    compareException(oldMethod, newMethod, events);
  }

  private static void compareAccessFlag(MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    // Logged before the early return, so the trace also shows pairs of flags that are unchanged.
    log.trace("old access: {} new access: {}", oldMethod.access, newMethod.access);
    int oldAccess = oldMethod.access;
    int newAccess = newMethod.access;
    if (oldAccess == newAccess) {
      return;
    }

    // never remove a bit from oldAccess and newAccess without ensuring there is an associated reliable event

    // visibility
    if (OpcodeUtil.getVisibility(oldAccess) != OpcodeUtil.getVisibility(newAccess)) {
      // The old visibility picks the group and the new one picks the event, and a word with none
      // of the three bits counts as package access. Example: old 0x0002 and new 0x0000 give
      // CHANGED_METHOD_PRIVATE_TO_PACKAGE. Because the visibilities differ, each inner else covers
      // the one target that remains.
      Event event;
      if (OpcodeUtil.isPrivate(oldAccess)) {
        if (OpcodeUtil.isProtected(newAccess)) {
          event = MethodEvents.CHANGED_METHOD_PRIVATE_TO_PROTECTED;
        } else if (OpcodeUtil.isPublic(newAccess)) {
          event = MethodEvents.CHANGED_METHOD_PRIVATE_TO_PUBLIC;
        } else {
          event = MethodEvents.CHANGED_METHOD_PRIVATE_TO_PACKAGE;
        }
      } else if (OpcodeUtil.isProtected(oldAccess)) {
        if (OpcodeUtil.isPrivate(newAccess)) {
          event = MethodEvents.CHANGED_METHOD_PROTECTED_TO_PEIVATE;
        } else if (OpcodeUtil.isPublic(newAccess)) {
          event = MethodEvents.CHANGED_METHOD_PROTECTED_TO_PUBLIC;
        } else {
          event = MethodEvents.CHANGED_METHOD_PROTECTED_TO_PACKAGE;
        }
      } else if (OpcodeUtil.isPublic(oldAccess)) {
        if (OpcodeUtil.isPrivate(newAccess)) {
          event = MethodEvents.CHANGED_METHOD_PUBLIC_TO_PRIVATE;
        } else if (OpcodeUtil.isProtected(newAccess)) {
          event = MethodEvents.CHANGED_METHOD_PUBLIC_TO_PROTECTED;
        } else {
          event = MethodEvents.CHANGED_METHOD_PUBLIC_TO_PACKAGE;
        }
      } else {
        if (OpcodeUtil.isPrivate(newAccess)) {
          event = MethodEvents.CHANGED_METHOD_PACKAGE_TO_PRIVATE;
        } else if (OpcodeUtil.isProtected(newAccess)) {
          event = MethodEvents.CHANGED_METHOD_PACKAGE_TO_PROTECTED;
        } else {
          event = MethodEvents.CHANGED_METHOD_PACKAGE_TO_PUBLIC;
        }
      }
      events.add(event);
      // Setting all three visibility bits on both words takes visibility out of every later
      // comparison, including the final catch-all.
      oldAccess = OpcodeUtil.toAllVisibilities(oldAccess);
      newAccess = OpcodeUtil.toAllVisibilities(newAccess);
    }

    // Static, final, synchronized, bridge, varargs, native, abstract and synthetic changes each
    // give a single event for both directions. Only strictness below is split by direction. Each
    // block masks its bit on both sides after reporting it.
    if (OpcodeUtil.isStatic(oldAccess) != OpcodeUtil.isStatic(newAccess)) {
      events.add(MethodEvents.CHANGED_METHOD_STATIC_VS_INSTANCE);
      oldAccess = OpcodeUtil.toStatic(oldAccess);
      newAccess = OpcodeUtil.toStatic(newAccess);
    }

    if (OpcodeUtil.isFinal(oldAccess) != OpcodeUtil.isFinal(newAccess)) {
      events.add(MethodEvents.CHANGED_METHOD_FINAL_VS_NONFINAL);
      oldAccess = OpcodeUtil.toFinal(oldAccess);
      newAccess = OpcodeUtil.toFinal(newAccess);
    }

    if (OpcodeUtil.isSynchronized(oldAccess) != OpcodeUtil.isSynchronized(newAccess)) {
      events.add(MethodEvents.CHANGED_METHOD_SYNCHRONIZATION);
      oldAccess = OpcodeUtil.toSynchronized(oldAccess);
      newAccess = OpcodeUtil.toSynchronized(newAccess);
    }

    // volatile and bridge have equal values, so this can't be changed

    if (OpcodeUtil.isBridge(oldAccess) != OpcodeUtil.isBridge(newAccess)) {
      events.add(MethodEvents.CHANGED_METHOD_BRIDGE_VS_NONBRIDGE);
      oldAccess = OpcodeUtil.toBridge(oldAccess);
      newAccess = OpcodeUtil.toBridge(newAccess);
    }

    if (OpcodeUtil.isVarargs(oldAccess) != OpcodeUtil.isVarargs(newAccess)) {
      events.add(MethodEvents.CHANGED_METHOD_VARARGS_VS_NONVARARGS);
      oldAccess = OpcodeUtil.toVarargs(oldAccess);
      newAccess = OpcodeUtil.toVarargs(newAccess);
    }

    if (OpcodeUtil.isNative(oldAccess) != OpcodeUtil.isNative(newAccess)) {
      events.add(MethodEvents.CHANGED_METHOD_NATIVE_VS_NONNATIVE);
      oldAccess = OpcodeUtil.toNative(oldAccess);
      newAccess = OpcodeUtil.toNative(newAccess);
    }

    if (OpcodeUtil.isAbstract(oldAccess) != OpcodeUtil.isAbstract(newAccess)) {
      events.add(MethodEvents.CHANGED_METHOD_ABSTRACTNESS);
      oldAccess = OpcodeUtil.toAbstract(oldAccess);
      newAccess = OpcodeUtil.toAbstract(newAccess);
    }

    if (OpcodeUtil.isStrict(oldAccess) != OpcodeUtil.isStrict(newAccess)) {
      if (OpcodeUtil.isStrict(oldAccess)) {
        events.add(MethodEvents.CHANGED_METHOD_TO_NONSTRICT);
      } else {
        events.add(MethodEvents.CHANGED_METHOD_TO_STRICT);
      }
      oldAccess = OpcodeUtil.toStrict(oldAccess);
      newAccess = OpcodeUtil.toStrict(newAccess);
    }

    if (OpcodeUtil.isSynthetic(oldAccess) != OpcodeUtil.isSynthetic(newAccess)) {
      events.add(MethodEvents.CHANGED_METHOD_SYNTHETICNESS);
      oldAccess = OpcodeUtil.toSynthetic(oldAccess);
      newAccess = OpcodeUtil.toSynthetic(newAccess);
    }

    // Only bits that no block above masked can still differ here, and any such bit gives the
    // generic CHANGED_METHOD_FLAGS.
    if (oldAccess != newAccess) {
      events.add(MethodEvents.CHANGED_METHOD_FLAGS);
    }
  }

  private static void compareException(MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    log.trace("old exceptions: {} new exceptions: {}", oldMethod.exceptions, newMethod.exceptions);
    // Sets make the order and duplicates of the throws lists irrelevant, and both events can fire
    // together: old {java/io/IOException} against new {java/sql/SQLException} adds NEW_EXCEPTION
    // and REMOVED_EXCEPTION.
    Set<String> oldExceptions = new HashSet<String>(oldMethod.exceptions);
    Set<String> newExceptions = new HashSet<String>(newMethod.exceptions);
    if (!oldExceptions.containsAll(newExceptions)) {
      events.add(MethodEvents.NEW_EXCEPTION);
    }
    if (!newExceptions.containsAll(oldExceptions)) {
      events.add(MethodEvents.REMOVED_EXCEPTION);
    }
  }

  private static void compareClinitCode(ClassDiffContext ctx, MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    // Change is decided on the arrays from AsmUtil.getBytes, and Arrays.equals treats two null
    // arrays as equal.
    byte[] oldCode = AsmUtil.getBytes(oldMethod);
    byte[] newCode = AsmUtil.getBytes(newMethod);

    if (!Arrays.equals(oldCode, newCode)) {
      Event event;
      // Two context flags select one of four events. Both set gives REINIT_FULL, only
      // isReinitialized gives REINIT, only isReinitializedOnRollback gives REINIT_REVERSED, and
      // neither gives plain CHANGED_STATIC_INIT.
      if (ctx.isReinitialized()) {
        if (ctx.isReinitializedOnRollback()) {
          event = ClinitEvents.CHANGED_STATIC_INIT_REINIT_FULL;
        } else {
          event = ClinitEvents.CHANGED_STATIC_INIT_REINIT;
        }
      } else {
        if (ctx.isReinitializedOnRollback()) {
          event = ClinitEvents.CHANGED_STATIC_INIT_REINIT_REVERSED;
        } else {
          event = ClinitEvents.CHANGED_STATIC_INIT;
        }
      }
      events.add(event);
    }
  }

  private static void compareMethodCode(ClassDiffContext ctx, MethodNode oldMethod, MethodNode newMethod, Collection<Event> events) {
    byte[] oldCode = AsmUtil.getBytes(oldMethod);
    byte[] newCode = AsmUtil.getBytes(newMethod);

    if (!Arrays.equals(oldCode, newCode)) {
      // The guard means AsmUtil.trace is called only when trace output will be written, because
      // the logger's placeholders do not delay evaluating the arguments.
      if (log.isTraceEnabled()) {
        log.trace("\nold method: {}\n\nnew method: {}\n", AsmUtil.trace(oldMethod), AsmUtil.trace(newMethod));
      }

      // Whether the method is a constructor is tested on the old method only.
      if (AsmUtil.isConstructor(oldMethod)) {
        // A true return means the context has dealt with the change, perhaps adding its own events
        // to the same collection, and the generic event is then skipped.
        if (!ctx.handleChangedConstructorCode(oldMethod, newMethod, events)) {
          events.add(MethodEvents.CHANGED_CONSTRUCTOR_CODE);
        }
      } else {
        if (!ctx.handleChangedMethodCode(oldMethod, newMethod, events)) {
          events.add(MethodEvents.CHANGED_METHOD_CODE);
        }
      }
    }
  }

}
