/*
 * Holds the Event constants for field differences between two class versions: fields added or
 * removed, modifier and flag changes, and changed primitive initial values. Instance and static
 * cases are separate constants, as are plain fields and those with a constant value, so the
 * field's kind is encoded in which constant is chosen. Added/removed pairs and to/from modifier
 * pairs are linked with reverse, the removal or "non-" form pointing at the earlier form.
 * Visibility, synthetic-ness, flag and value changes are symmetrical instead.
 */
package com.talnolio.liverebel.diff.events;

import static com.talnolio.liverebel.diff.result.Level.INFO;
import static com.talnolio.liverebel.diff.result.Level.WARNING;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface FieldEvents {

  /**
   * A new instance field is WARNING, since its comment says existing objects will not have it
   * initialized. A new instance field with a constant value, and both static field additions
   * below, are only INFO.
   */
  public static final Event NEW_INSTANCE_FIELD = new EventImpl(WARNING, "New instance field").comment("New instance field will not be initialized on the existing objects.");
  public static final Event NEW_INSTANCE_CONSTANT = new EventImpl(INFO, "New instance field with constant value");
  public static final Event REMOVED_INSTANCE_FIELD = new EventImpl(INFO, "Removed instance field").reverse(NEW_INSTANCE_FIELD);
  public static final Event REMOVED_INSTANCE_CONSTANT = new EventImpl(INFO, "Removed instance field with constant value").reverse(NEW_INSTANCE_CONSTANT);

  public static final Event NEW_STATIC_FIELD = new EventImpl(INFO, "New static field");
  public static final Event NEW_STATIC_CONSTANT = new EventImpl(INFO, "New static field with constant value");
  public static final Event REMOVED_STATIC_FIELD = new EventImpl(INFO, "Removed static field").reverse(NEW_STATIC_FIELD);
  public static final Event REMOVED_STATIC_CONSTANT = new EventImpl(INFO, "Removed static field with constant value").reverse(NEW_STATIC_CONSTANT);

  public static final Event CHANGED_FIELD_VISIBILITY = new EventImpl(INFO, "Changed field visibility").symmetrical();
  public static final Event CHANGED_FIELD_TO_STATIC = new EventImpl(INFO, "Changed field from instance to static");
  public static final Event CHANGED_FIELD_TO_INSTANCE = new EventImpl(INFO, "Changed field from static to instance").reverse(CHANGED_FIELD_TO_STATIC);
  public static final Event CHANGED_FIELD_TO_FINAL = new EventImpl(INFO, "Changed field from non-final to final");
  public static final Event CHANGED_FIELD_TO_NONFINAL = new EventImpl(INFO, "Changed field from final to non-final").reverse(CHANGED_FIELD_TO_FINAL);
  /**
   * Volatile and transient changes are WARNING in both directions, unlike the final and static
   * changes above, which are INFO. Each reverse pair repeats the same comment text on both
   * constants.
   */
  public static final Event CHANGED_FIELD_TO_VOLATILE = new EventImpl(WARNING, "Changed field from non-volatile to volatile").comment("Changing field from non-volatile to volatile or vice versa will not be reflected.");
  public static final Event CHANGED_FIELD_TO_NONVOLATILE = new EventImpl(WARNING, "Changed field from volatile to non-volatile").reverse(CHANGED_FIELD_TO_VOLATILE).comment("Changing field from non-volatile to volatile or vice versa will not be reflected.");
  public static final Event CHANGED_FIELD_TO_TRANSIENT = new EventImpl(WARNING, "Changed field from non-transient to transient").comment("Changing field from non-transient to transient or vice versa will not be reflected.");
  public static final Event CHANGED_FIELD_TO_NONTRANSIENT = new EventImpl(WARNING, "Changed field from transient to non-transient").reverse(CHANGED_FIELD_TO_TRANSIENT).comment("Changing field from non-transient to transient or vice versa will not be reflected.");
  public static final Event CHANGED_FIELD_SYNTHETICNESS = new EventImpl(INFO, "Changed field from non-synthetic to synthetic or vice versa").symmetrical();
  public static final Event CHANGED_FIELD_FLAGS = new EventImpl(INFO, "Changed field access flags").symmetrical();

  /**
   * All four value changes are symmetrical. Only the static final case is INFO; the other three
   * are WARNING, as their comments say that existing objects or the current value stay as they
   * were.
   */
  public static final Event CHANGED_INSTANCE_FIELD_VALUE = new EventImpl(WARNING, "Changed instance field default primitive value").symmetrical().comment("Existing objects will not be affected.");
  public static final Event CHANGED_INSTANCE_FINAL_FIELD_VALUE = new EventImpl(WARNING, "Changed instance final field primitive value").symmetrical().comment("Existing objects will not be affected.");
  public static final Event CHANGED_STATIC_FIELD_VALUE = new EventImpl(WARNING, "Changed static field default primitive value").symmetrical().comment("Current value will not be affected.");
  public static final Event CHANGED_STATIC_FINAL_FIELD_VALUE = new EventImpl(INFO, "Changed static final field primitive value").symmetrical();

}
