/*
 * Its handleChangedMethodCode reports a WARNING when a method named init changes in a class whose
 * old version, according to hasAnySuperClass, extends HttpServlet or GenericServlet. It returns
 * true after adding the event and false in every other case.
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

public class ServletDiffPlugin extends DiffPlugin {

    /**
     * This event is symmetrical, so the same shared instance serves as its own reverse.
     */
    private static final Event CHANGED_INIT = new EventImpl(Level.WARNING, "Changed Servlet init() method").symmetrical()
        .comment("This method will not be reinvoked.");

    private static final Set<String> SERVLET_PARENTS = new HashSet<String>(Arrays.asList("javax.servlet.http.HttpServlet",
                                                                                         "javax.servlet.GenericServlet"));

    public boolean handleChangedMethodCode(DiffClass oldClass, DiffClass newClass, MethodNode oldMethod, MethodNode newMethod,
                                           Collection<Event> events) {
        
        String methodName = oldMethod.name;
        // Matching is by name alone, so both init() and init(ServletConfig) qualify.
        if ("init".equals(methodName)) {
            if (oldClass.hasAnySuperClass(SERVLET_PARENTS)) {
                events.add(CHANGED_INIT);
                return true;
            }
        }
        
        return false;
    }

}
