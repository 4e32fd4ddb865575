/*
 * Its handleChangedMethodCode reports a WARNING when a method named init changes in a class whose
 * old version, according to hasAnySuperClass, has one of four listed Aranea base classes as a
 * superclass. It returns true after adding the event and false for every other method or class.
 */
package com.talnolio.liverebel.diff.plugin;

import com.talnolio.liverebel.diff.DiffPlugin;
import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;
import com.talnolio.liverebel.diff.result.impl.EventImpl;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.tree.MethodNode;

public class AraneaDiffPlugin extends DiffPlugin {

    /**
     * One shared instance is added on every match, and symmetrical() makes it its own reverse, so
     * a reversed diff carries the same warning.
     */
    private static final Event CHANGED_ARANEA_COMPONENT_INIT = new EventImpl(Level.WARNING, "Changed Component init() method").symmetrical()
        .comment("This method will not be reinvoked.");

    private static final Set<String> ARANEA_COMPONENT_PARENTS = new HashSet<String>(Arrays.asList("org.araneaframework.core.BaseComponent",
                                                                                                  "org.araneaframework.core.BaseService",
                                                                                                  "org.araneaframework.core.BaseWidget",
                                                                                                  "org.araneaframework.core.BaseApplicationWidget"));

    public boolean handleChangedMethodCode(DiffClass oldClass, DiffClass newClass, MethodNode oldMethod, MethodNode newMethod,
                                           Collection<Event> events) {
        
        String methodName = oldMethod.name;
        // Only the name is compared, not the descriptor, so every overload named init counts.
        if ("init".equals(methodName)) {
            if (oldClass.hasAnySuperClass(ARANEA_COMPONENT_PARENTS)) {
                events.add(CHANGED_ARANEA_COMPONENT_INIT);
                return true;
            }
        }

        return false;
    }

}
