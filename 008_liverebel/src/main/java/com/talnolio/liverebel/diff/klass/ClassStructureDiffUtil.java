/*
 * Decides whether two classes are structurally alike, which lets a superclass change be reported
 * as a rename when the old and new superclasses match. The static entry returns false unless the
 * JVM system property refactor is true, and otherwise builds one instance for the pair of
 * superclass nodes. An instance walks fields and then methods, counting each old member as
 * unchanged or changed and each added member as changed. The ratio of unchanged to total gives the
 * match, so run must come before the match getters, since it fills the counters.
 */
package com.talnolio.liverebel.diff.klass;

import com.talnolio.liverebel.diff.events.ClassEvents;
import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.result.Event;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * For use in refactoring detection.
 * This class is used for quickly getting a match percent for two classes as to how much the structure is alike.
 */
public class ClassStructureDiffUtil {
  private static final Logger log = LoggerFactory.getLogger(ClassStructureDiffUtil.class);
  /**
   * Boolean.getBoolean reads a system property once at class load, for example set by
   * -Drefactor=true.
   */
  private static final boolean ENABLED = Boolean.getBoolean("refactor");
  static {
    if (ENABLED) log.info("Enabled refactoring detection.");
  }

  /**
   * Returns true only after recording RENAMED_SUPERCLASS; false tells the caller to report a plain
   * superclass change.
   */
  public static boolean compareSuperClass(ClassDiffContext ctx, ClassNode oldClass, ClassNode newClass, Collection<Event> events) {
    if (!ENABLED) {
      return false;
    }
    log.info("comparing {}", ctx.getOldClass().getName());
    log.info("old super: {} new super: {}", oldClass.superName, newClass.superName);
    // The superclasses come from the context's DiffClass objects, not from the superName strings;
    // if either is null no match is attempted.
    DiffClass oldSuper = ctx.getOldClass().getSuperClass();
    DiffClass newSuper = ctx.getNewClass().getSuperClass();
    log.info("old super: {} new super: {}", oldSuper, newSuper);
    if (oldSuper != null && newSuper != null) {
      if (diff(oldSuper.getNode(), newSuper.getNode())) {
        events.add(ClassEvents.RENAMED_SUPERCLASS);
        return true;
      }
    }
    return false;
  }

  private static boolean diff(ClassNode oldClass, ClassNode newClass) {
    ClassStructureDiffUtil instance = new ClassStructureDiffUtil(oldClass, newClass);
    instance.run();
    return instance.isMatched();
  }

  private final ClassNode oldClass;
  private final ClassNode newClass;
  /**
   * Counts members found in both classes with no reported difference.
   */
  private int unchanged;
  /**
   * Counts every member seen: unchanged, changed, removed and added.
   */
  private int total;

  public ClassStructureDiffUtil(ClassNode oldClass, ClassNode newClass) {
    this.oldClass = oldClass;
    this.newClass = newClass;
  }

  public void run() {
    fields();
    methods();
    log.info(String.format("Changed: %d Unchanged: %d Total: %d Match: %d%%", total - unchanged, unchanged, total, getMatchPercent()));
  }

  public int getMatchPercent() {
    return (int)(getMatch() * 100d);
  }

  public double getMatch() {
    // With total 0 the double division gives NaN, which the cast in getMatchPercent turns into 0.
    return 1d * unchanged / total;
  }

  public boolean isMatched() {
    // Needs more than five members and at least 80 percent unchanged: 7 of 8 unchanged gives 0.875
    // and matches, while 5 of 5 fails the size test.
    return total > 5 && getMatch() >= 0.8d;
  }

  private void fields() {
    Map<String, FieldNode> oldFields = AsmUtil.fieldsByNameDesc(oldClass.fields);
    Map<String, FieldNode> newFields = AsmUtil.fieldsByNameDesc(newClass.fields);
    for (Map.Entry<String, FieldNode> e : oldFields.entrySet()) {
      String nameDesc = e.getKey();
      FieldNode oldField = e.getValue();
      // A key missing from the new map counts as removed; a present field is unchanged only when
      // compareAccessFlag returns an empty collection.
      FieldNode newField = newFields.get(nameDesc);
      if (newField == null) {
        log.info("Removed   {}", nameDesc);
        incChange();
      } else if (!FieldDiffUtil.compareAccessFlag(oldField, newField).isEmpty()) {
        log.info("Changed   {}", nameDesc);
        incChange();
      } else {
        log.info("Unchanged {}", nameDesc);
        incUnchanged();
      }
    }
    // new fields
    Set<String> added = new HashSet<String>();
    // Keys present only in the new class are the added members, each adding one change and no
    // unchanged count.
    added.addAll(newFields.keySet());
    added.removeAll(oldFields.keySet());
    for (String nameDesc : added) {
      log.info("Added     {}", nameDesc);
      incChange();
    }
  }

  private void methods() {
    Map<String, MethodNode> oldMethods = AsmUtil.methodsByNameDesc(oldClass.methods);
    Map<String, MethodNode> newMethods = AsmUtil.methodsByNameDesc(newClass.methods);
    for (Map.Entry<String, MethodNode> e : oldMethods.entrySet()) {
      String nameDesc = e.getKey();
      MethodNode oldMethod = e.getValue();
      MethodNode newMethod = newMethods.get(nameDesc);
      if (newMethod == null) {
        log.info("Removed   {}", nameDesc);
        incChange();
      } else if (!MethodDiffUtil.diffMethodSignature(new NopClassDiffContext(), oldMethod, newMethod).isEmpty()) {
        log.info("Changed   {}", nameDesc);
        incChange();
      } else {
        log.info("Unchanged {}", nameDesc);
        incUnchanged();
      }
    }
    // new methods
    Set<String> added = new HashSet<String>();
    added.addAll(newMethods.keySet());
    added.removeAll(oldMethods.keySet());
    for (String nameDesc : added) {
      log.info("Added     {}", nameDesc);
      incChange();
    }
  }

  private void incChange() {
    total++;
  }

  private void incUnchanged() {
    unchanged++;
    total++;
  }

}
