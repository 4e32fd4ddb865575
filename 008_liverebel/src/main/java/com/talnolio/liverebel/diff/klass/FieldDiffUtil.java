/*
 * Compares an old and a new ASM FieldNode and collects Event constants describing how the field
 * changed. The public diffField runs the access-flag comparison and then the constant-value
 * comparison into one fresh list, while the public compareAccessFlag runs only the flag part. The
 * flag comparison works on local copies of both access words. Each difference it finds adds an
 * event and then sets the same bits in both copies, so any bits still unequal at the end fall into
 * one generic flags event.
 */
package com.talnolio.liverebel.diff.klass;

import com.talnolio.liverebel.diff.events.FieldEvents;
import com.talnolio.liverebel.diff.result.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.objectweb.asm.tree.FieldNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FieldDiffUtil {

  private static final Logger log = LoggerFactory.getLogger(FieldDiffUtil.class);

  /**
   * Returns an empty list when both flags and constant value are unchanged; otherwise flag events
   * come before the value event.
   */
  public static Collection<Event> diffField(FieldNode oldField, FieldNode newField) {
    List<Event> events = new ArrayList<Event>();
    diffField(oldField, newField, events);
    return events;
  }

  public static Collection<Event> compareAccessFlag(FieldNode oldField, FieldNode newField) {
    List<Event> events = new ArrayList<Event>();
    compareAccessFlag(oldField, newField, events);
    return events;
  }

  private static void diffField(FieldNode oldField, FieldNode newField, Collection<Event> events) {
    compareAccessFlag(oldField, newField, events);
    compareValue(oldField, newField, events);
  }

  private static void compareAccessFlag(FieldNode oldField, FieldNode newField, Collection<Event> events) {
    // The masking below changes only these two locals, never the nodes' access fields.
    int oldAccess = oldField.access;
    int newAccess = newField.access;
    if (oldAccess == newAccess) {
      return;
    }
    log.trace("old access: {} new access: {}", oldField.access, newField.access);

    // never remove a bit from oldAccess and newAccess without ensuring there is an associated reliable event

    if (OpcodeUtil.getVisibility(oldAccess) != OpcodeUtil.getVisibility(newAccess)) {
      events.add(FieldEvents.CHANGED_FIELD_VISIBILITY);
      oldAccess = OpcodeUtil.toAllVisibilities(oldAccess);
      newAccess = OpcodeUtil.toAllVisibilities(newAccess);
    }

    // Each block from here follows one pattern: the event depends on which side had the bit, and
    // then the bit is set on both sides so it no longer counts as a difference.
    if (OpcodeUtil.isStatic(oldAccess) != OpcodeUtil.isStatic(newAccess)) {
      if (OpcodeUtil.isStatic(oldAccess)) {
        events.add(FieldEvents.CHANGED_FIELD_TO_INSTANCE);
      } else {
        events.add(FieldEvents.CHANGED_FIELD_TO_STATIC);
      }
      oldAccess = OpcodeUtil.toStatic(oldAccess);
      newAccess = OpcodeUtil.toStatic(newAccess);
    }

    if (OpcodeUtil.isFinal(oldAccess) != OpcodeUtil.isFinal(newAccess)) {
      if (OpcodeUtil.isFinal(oldAccess)) {
        events.add(FieldEvents.CHANGED_FIELD_TO_NONFINAL);
      } else {
        events.add(FieldEvents.CHANGED_FIELD_TO_FINAL);
      }
      oldAccess = OpcodeUtil.toFinal(oldAccess);
      newAccess = OpcodeUtil.toFinal(newAccess);
    }

    if (OpcodeUtil.isVolatile(oldAccess) != OpcodeUtil.isVolatile(newAccess)) {
      if (OpcodeUtil.isVolatile(oldAccess)) {
        events.add(FieldEvents.CHANGED_FIELD_TO_NONVOLATILE);
      } else {
        events.add(FieldEvents.CHANGED_FIELD_TO_VOLATILE);
      }
      oldAccess = OpcodeUtil.toVolatile(oldAccess);
      newAccess = OpcodeUtil.toVolatile(newAccess);
    }

    if (OpcodeUtil.isTransient(oldAccess) != OpcodeUtil.isTransient(newAccess)) {
      if (OpcodeUtil.isTransient(oldAccess)) {
        events.add(FieldEvents.CHANGED_FIELD_TO_NONTRANSIENT);
      } else {
        events.add(FieldEvents.CHANGED_FIELD_TO_TRANSIENT);
      }
      oldAccess = OpcodeUtil.toTransient(oldAccess);
      newAccess = OpcodeUtil.toTransient(newAccess);
    }

    // Synthetic changes give one event for either direction.
    if (OpcodeUtil.isSynthetic(oldAccess) != OpcodeUtil.isSynthetic(newAccess)) {
      events.add(FieldEvents.CHANGED_FIELD_SYNTHETICNESS);
      oldAccess = OpcodeUtil.toSynthetic(oldAccess);
      newAccess = OpcodeUtil.toSynthetic(newAccess);
    }

    // Only bits that no block above masked can still differ here, and any such bit gives
    // CHANGED_FIELD_FLAGS.
    if (oldAccess != newAccess) {
      events.add(FieldEvents.CHANGED_FIELD_FLAGS);
    }
  }

  private static void compareValue(FieldNode oldField, FieldNode newField, Collection<Event> events) {
    log.trace("old value: {} new value: {}", oldField.value, newField.value);
    // Null-safe comparison of the ConstantValue objects: null against null is unchanged, while
    // null against a value, or a value against null, counts as a change.
    if (oldField.value == null ? newField.value != null : !oldField.value.equals(newField.value)) {
      Event event;
      // The event is picked from the new field's static and final flags only, so a field that also
      // changed static or final is classified by its new form.
      if (AsmUtil.isStatic(newField)) {
        if (AsmUtil.isFinal(newField)) {
          event = FieldEvents.CHANGED_STATIC_FINAL_FIELD_VALUE;
        } else {
          event = FieldEvents.CHANGED_STATIC_FIELD_VALUE;
        }
      } else {
        if (AsmUtil.isFinal(newField)) {
          event = FieldEvents.CHANGED_INSTANCE_FINAL_FIELD_VALUE;
        } else {
          event = FieldEvents.CHANGED_INSTANCE_FIELD_VALUE;
        }
      }
      events.add(event);
    }
  }
}
