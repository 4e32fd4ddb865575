/*
 * Defines shared constant Event values, one for each kind of method-level difference between two
 * class versions: added or removed methods and constructors, visibility moves between private,
 * package, protected and public, modifier changes, thrown exception changes and body changes. Each
 * one is an EventImpl built from a Level and a message and then optionally chained through
 * reverse(...) to name its opposite event, symmetrical() for a change described the same way in
 * both directions, or comment(...) to attach a note. Interface fields are implicitly public static
 * final and initialized in declaration order. Java rejects a forward reference to a field in an
 * initializer, so the event passed to reverse must be declared above the event that names it.
 */
package com.talnolio.liverebel.diff.events;

import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

public interface MethodEvents {

    Event NEW_METHOD = new EventImpl(Level.INFO, "New method");

    Event REMOVED_METHOD = new EventImpl(Level.INFO, "Removed method").reverse(NEW_METHOD);

    Event NEW_CONSTRUCTOR = new EventImpl(Level.INFO, "New constructor").comment("Existing objects will not be affected.");

    Event REMOVED_CONSTRUCTOR = new EventImpl(Level.INFO, "Removed constructor").reverse(NEW_CONSTRUCTOR).comment("Existing objects will not be affected.");

    /**
     * Every visibility move into or out of package access is WARNING, except package to private,
     * which is INFO. Moves among private, protected and public stay INFO.
     */
    Event CHANGED_METHOD_PRIVATE_TO_PACKAGE = new EventImpl(Level.WARNING, "Changed method visibility from private to package").comment("The invocation of this method may be incorrect");

    /**
     * This event and the private-to-public and protected-to-public events name no reverse
     * themselves. Their opposites, declared further down, point back to them through reverse.
     */
    Event CHANGED_METHOD_PRIVATE_TO_PROTECTED = new EventImpl(Level.INFO, "Changed method visibility from private to protected");

    Event CHANGED_METHOD_PRIVATE_TO_PUBLIC = new EventImpl(Level.INFO, "Changed method visibility from private to public");

    Event CHANGED_METHOD_PACKAGE_TO_PRIVATE = new EventImpl(Level.INFO, "Changed method visibility from package to private").reverse(CHANGED_METHOD_PRIVATE_TO_PACKAGE);

    Event CHANGED_METHOD_PACKAGE_TO_PROTECTED = new EventImpl(Level.WARNING, "Changed method visibility from package to protected").comment("The invocation of this method may be incorrect");

    Event CHANGED_METHOD_PACKAGE_TO_PUBLIC = new EventImpl(Level.WARNING, "Changed method visibility from package to public").comment("The invocation of this method may be incorrect");

    Event CHANGED_METHOD_PROTECTED_TO_PEIVATE = new EventImpl(Level.INFO, "Changed method visibility from protected to private").reverse(CHANGED_METHOD_PRIVATE_TO_PROTECTED);

    Event CHANGED_METHOD_PROTECTED_TO_PACKAGE = new EventImpl(Level.WARNING, "Changed method visibility from protected to package").reverse(CHANGED_METHOD_PACKAGE_TO_PROTECTED).comment("The invocation of this method may be incorrect");

    Event CHANGED_METHOD_PROTECTED_TO_PUBLIC = new EventImpl(Level.INFO, "Changed method visibility from protected to public");

    Event CHANGED_METHOD_PUBLIC_TO_PRIVATE = new EventImpl(Level.INFO, "Changed method visibility from public to private").reverse(CHANGED_METHOD_PRIVATE_TO_PUBLIC);

    Event CHANGED_METHOD_PUBLIC_TO_PACKAGE = new EventImpl(Level.WARNING, "Changed method visibility from public to package").reverse(CHANGED_METHOD_PACKAGE_TO_PUBLIC).comment("The invocation of this method may be incorrect");

    Event CHANGED_METHOD_PUBLIC_TO_PROTECTED = new EventImpl(Level.INFO, "Changed method visibility from public to protected").reverse(CHANGED_METHOD_PROTECTED_TO_PUBLIC);

    /**
     * From here on, each flag change that is not tied to a direction uses symmetrical() instead of
     * a pair of reverse events.
     */
    Event CHANGED_METHOD_STATIC_VS_INSTANCE = new EventImpl(Level.INFO, "Changed method from static to instance or vice versa").symmetrical();

    Event CHANGED_METHOD_FINAL_VS_NONFINAL = new EventImpl(Level.INFO, "Changed method from non-final to final or vice versa").symmetrical();

    Event CHANGED_METHOD_SYNCHRONIZATION = new EventImpl(Level.INFO, "Changed method synchronization").symmetrical();

    Event CHANGED_METHOD_BRIDGE_VS_NONBRIDGE = new EventImpl(Level.INFO, "Changed method from non-bridge to bridge").symmetrical();

    Event CHANGED_METHOD_VARARGS_VS_NONVARARGS = new EventImpl(Level.INFO, "Changed method from non-varargs to varargs or vice versa").symmetrical();

    /**
     * This is the only ERROR-level event in this interface. Every other method change here is INFO
     * or WARNING.
     */
    Event CHANGED_METHOD_NATIVE_VS_NONNATIVE = new EventImpl(Level.ERROR, "Changed method from non-native to native or vice versa").symmetrical();

    Event CHANGED_METHOD_ABSTRACTNESS = new EventImpl(Level.INFO, "Changed method from non-abstract to abstract or vice versa").symmetrical();

    /**
     * The strict change is modelled as two directed events. Only the strict-to-non-strict side
     * carries the note, even though its text covers both directions.
     */
    Event CHANGED_METHOD_TO_STRICT = new EventImpl(Level.INFO, "Changed method from non-strict to strict");

    Event CHANGED_METHOD_TO_NONSTRICT = new EventImpl(Level.INFO, "Changed method from strict to non-strict").reverse(CHANGED_METHOD_TO_STRICT).comment("Changing method from non-strict to strict or vice versa will not be reflected.");

    Event CHANGED_METHOD_SYNTHETICNESS = new EventImpl(Level.INFO, "Changed method from non-synthetic to synthetic or vice versa").symmetrical();

    /**
     * This is a general event for access flag changes that has no dedicated constant above.
     */
    Event CHANGED_METHOD_FLAGS = new EventImpl(Level.INFO, "Changed method access flags").symmetrical();

    /**
     * Thrown exception changes form a reverse pair like the new and removed method events, with
     * NEW_EXCEPTION declared first.
     */
    Event NEW_EXCEPTION = new EventImpl(Level.INFO, "New thrown excption");

    Event REMOVED_EXCEPTION = new EventImpl(Level.INFO, "Removed thrown excption").reverse(NEW_EXCEPTION);

    Event CHANGED_METHOD_CODE = new EventImpl(Level.INFO, "Changed method body").symmetrical();

    Event CHANGED_CONSTRUCTOR_CODE = new EventImpl(Level.INFO, "Changed constructor body").symmetrical();


}
