/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the bytecode processors per class name. One registered with a class loader applies to classes
 * defined by that loader or its descendants; one without (or with the boot loader, null) applies to every loader.
 */
public class Integration {

  private static class Entry {
    final ClassLoader loader;
    final String className;
    final ClassBytecodeProcessor processor;
    Entry(ClassLoader loader, String className, ClassBytecodeProcessor processor) {
      this.loader = loader;
      this.className = className;
      this.processor = processor;
    }
  }

  private final List<Entry> entries = new ArrayList<Entry>();

  public synchronized void addIntegrationProcessor(ClassLoader cl, String className, ClassBytecodeProcessor processor) {
    entries.add(new Entry(cl, className, processor));
  }

  public synchronized void addIntegrationProcessor(String className, ClassBytecodeProcessor processor) {
    entries.add(new Entry(null, className, processor));
  }

  public synchronized void addIntegrationProcessor(String[] classNames, ClassBytecodeProcessor processor) {
    for (String className : classNames) {
      addIntegrationProcessor(className, processor);
    }
  }

  /** The host's part: the processors that apply to the class being defined by the given loader. */
  public synchronized List<ClassBytecodeProcessor> getProcessors(ClassLoader definingLoader, String className) {
    List<ClassBytecodeProcessor> result = new ArrayList<ClassBytecodeProcessor>();
    for (Entry e : entries) {
      if (e.className.equals(className) && (e.loader == null || isSelfOrAncestor(e.loader, definingLoader))) {
        result.add(e.processor);
      }
    }
    return result;
  }

  private static boolean isSelfOrAncestor(ClassLoader ancestor, ClassLoader cl) {
    for (; cl != null; cl = cl.getParent()) {
      if (cl == ancestor) return true;
    }
    return false;
  }
}
