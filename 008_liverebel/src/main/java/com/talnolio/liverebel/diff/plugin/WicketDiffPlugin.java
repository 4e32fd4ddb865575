/*
 * It hooks constructor changes rather than method changes. Any changed constructor body in a class
 * whose old version, according to hasAnySuperClass, extends one of five listed Wicket component
 * classes yields a WARNING and a true return, while other classes return false.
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

public class WicketDiffPlugin extends DiffPlugin {

    /**
     * This event is shared and symmetrical, so reversing a diff yields this same event.
     */
    private static final Event CHANGED_WICKET_COMPONENT_INIT = new EventImpl(Level.WARNING, "Changed Component constructor").symmetrical()
        .comment("The constructor will not be reinvoked.");

    private static final Set<String> WICKET_COMPONENT_PARENTS = new HashSet<String>(Arrays.asList("org.apache.wicket.Component",
                                                                                                  "org.apache.wicket.MarkupContainer",
                                                                                                  "org.apache.wicket.Page",
                                                                                                  "org.apache.wicket.markup.html.WebPage",
                                                                                                  "org.apache.wicket.markup.html.WebComponent"));


    public boolean handleChangedConstructorCode(DiffClass oldClass, DiffClass newClass, MethodNode oldMethod,
                                                MethodNode newMethod, Collection<Event> events) {
        // The constructor signature is not checked, so every changed constructor of a matching
        // class reports the same event, and each matching call adds it once.
        if (oldClass.hasAnySuperClass(WICKET_COMPONENT_PARENTS)) {
            events.add(CHANGED_WICKET_COMPONENT_INIT);
            return true;
        }

        return false;
    }

}
