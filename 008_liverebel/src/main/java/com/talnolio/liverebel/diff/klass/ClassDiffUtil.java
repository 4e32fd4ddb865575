/*
 * Compares an old and a new version of one class and collects DiffItem results for the class
 * signature, for added, removed or changed fields, and for added, removed or changed methods. The
 * static diffClass entry builds an instance, runs the signature, field and method passes in that
 * order, and wraps the collected items in one CHANGED_CLASS item for the path. Fields and methods
 * are paired across versions by name plus descriptor. The instance also serves as the
 * ClassDiffContext for the helper utilities, exposing the re-initialization flags, which are
 * computed before the passes, and routing changed code to DiffPlugins.
 */
package com.talnolio.liverebel.diff.klass;

import com.talnolio.liverebel.diff.DiffPlugin;
import com.talnolio.liverebel.diff.DiffPlugins;
import com.talnolio.liverebel.diff.events.ClassEvents;
import com.talnolio.liverebel.diff.events.ClinitEvents;
import com.talnolio.liverebel.diff.events.FieldEvents;
import com.talnolio.liverebel.diff.events.MethodEvents;
import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.result.DiffItem;
import com.talnolio.liverebel.diff.result.Direction;
import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.impl.AsmClassElement;
import com.talnolio.liverebel.diff.result.impl.DiffItemImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ASM based "diffifier" of class files that runs through all elements of a class and makes sure old
 * and new versions are compatible.
 */
public class ClassDiffUtil implements ClassDiffContext {
  private static final Logger log = LoggerFactory.getLogger(ClassDiffUtil.class);
  
  private final DiffClass oldClass;
  private final DiffClass newClass;

  /**
   * True when the new version has a static field that the old version lacks or has as non-static.
   * reinitializedOnRollback runs the same test with the versions swapped.
   */
  private boolean reinitialized;
  private boolean reinitializedOnRollback;
  
  /**
   * Items gathered by the three passes, which become the children of the single CHANGED_CLASS
   * item.
   */
  private final List<DiffItem> results = new ArrayList<DiffItem>();

  public static void diffClass(String path, DiffClass oldClass, DiffClass newClass, Collection<DiffItem> results) {
    if (oldClass == null) {
      throw new IllegalArgumentException("Old class must be provided.");
    }
    if (newClass == null) {
      throw new IllegalArgumentException("New class must be provided.");
    }

    ClassDiffUtil instance = new ClassDiffUtil(oldClass, newClass);
    // The passes work on the parsed ClassNode of each version, while the DiffClass objects stay
    // reachable by plugins through the context getters.
    instance.diffClass(oldClass.getNode(), newClass.getNode());
    // One item is appended for every call, even when no differences were found and the child list
    // is empty.
    results.add(new DiffItemImpl(path, Direction.CHANGED, ClassEvents.CHANGED_CLASS, instance.results));
  }

  public ClassDiffUtil(DiffClass oldClass, DiffClass newClass) {
    this.oldClass = oldClass;
    this.newClass = newClass;
  }

  @Override
  public DiffClass getOldClass() {
    return oldClass;
  }

  @Override
  public DiffClass getNewClass() {
    return newClass;
  }

  private void diffClass(ClassNode oldClass, ClassNode newClass) {
    // Repeated here because getNode on a non-null DiffClass may still return null.
    if (oldClass == null) {
      throw new IllegalArgumentException("Old class must be provided.");
    }
    if (newClass == null) {
      throw new IllegalArgumentException("New class must be provided.");
    }

    Map<String, FieldNode> oldFields = AsmUtil.fieldsByNameDesc(oldClass.fields);
    Map<String, FieldNode> newFields = AsmUtil.fieldsByNameDesc(newClass.fields);

    // Both flags must be set before the passes, because method diffing and the clinit events read
    // them.
    reinitialized = isReinitialized(oldFields, newFields);
    reinitializedOnRollback = isReinitialized(newFields, oldFields);

    diffClassSignature(oldClass, newClass);
    diffAllFields(oldClass, newClass, oldFields, newFields);
    diffAllMethods(oldClass, newClass);
  }

  private static boolean isReinitialized(Map<String, FieldNode> oldFields,
      Map<String, FieldNode> newFields) {
    // Only static fields of the second map are checked. If old has static "xI" and new has static
    // "xI" and "yJ", then "yJ" is missing in old and the result is true. A field that is static in
    // new but an instance field in old with the same key also gives true. Fields that were removed
    // never count.
    for (Map.Entry<String, FieldNode> e : newFields.entrySet()) {
      if (OpcodeUtil.isStatic(e.getValue().access)) {
        FieldNode oldField = oldFields.get(e.getKey());
        if (oldField != null && OpcodeUtil.isStatic(oldField.access)) {
          continue;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isReinitialized() {
    return reinitialized;
  }

  @Override
  public boolean isReinitializedOnRollback() {
    return reinitializedOnRollback;
  }
  
  private void diffClassSignature(ClassNode oldClass, ClassNode newClass) {
    Collection<Event> events = new ArrayList<Event>();
    ClassSignatureDiffUtil.diffClassSignature(this, oldClass, newClass, events);
    // An item is added only when the signature helper reported at least one event.
    if (!events.isEmpty()) {
      DiffItemImpl item = new DiffItemImpl();
      item.setElement(AsmClassElement.newClassSignatureElement());
      item.setDirection(Direction.CHANGED);
      item.setEvents(events);
      item.setFullPath(newClass.name);
      results.add(item);
    }
  }
  
  private void diffAllFields(ClassNode oldClass, ClassNode newClass, Map<String, FieldNode> oldFields,
      Map<String, FieldNode> newFields) {
    // The union visits each field once, whether it exists in one version or both.
    Set<String> allFields = union(oldFields.keySet(), newFields.keySet());

    // If either version is an enum, the generated values-array fields are left out of the
    // comparison.
    if (ClassTypeUtil.getType(oldClass.access) == ClassTypeUtil.ClassType.ENUM
        || ClassTypeUtil.getType(newClass.access) == ClassTypeUtil.ClassType.ENUM) {
      removeEnumInternalFields(oldClass, allFields);
    }

    for (String fieldNameDesc : allFields) {
      FieldNode oldField = oldFields.get(fieldNameDesc);
      FieldNode newField = newFields.get(fieldNameDesc);
      log.trace("old field: {} new field: {}", oldField, newField);
      // A field present in both versions is compared by FieldDiffUtil; one only in new is ADDED,
      // and one only in old is REMOVED.
      if (oldField != null && newField != null) {
        Collection<Event> events = FieldDiffUtil.diffField(oldField, newField);
        if (!events.isEmpty()) {
          DiffItemImpl item = new DiffItemImpl();
          item.setElement(AsmClassElement.newFieldElement(newField));
          item.setDirection(Direction.CHANGED);
          item.setEvents(events);
          item.setFullPath(newClass.name);
          results.add(item);
        }
      } else if (newField != null) {
        DiffItemImpl item = new DiffItemImpl();
        item.setElement(AsmClassElement.newFieldElement(newField));
        item.setDirection(Direction.ADDED);
        // A non-null value means the field carries a constant initial value; for example "static
        // final int MAX = 5" has value 5 and gives NEW_STATIC_CONSTANT.
        boolean constant = newField.value != null;
        Event event;
        if (AsmUtil.isStatic(newField)) {
          event = constant ? FieldEvents.NEW_STATIC_CONSTANT : FieldEvents.NEW_STATIC_FIELD;
        } else {
          event = constant ? FieldEvents.NEW_INSTANCE_CONSTANT : FieldEvents.NEW_INSTANCE_FIELD;
        }
        item.setEvent(event);
        item.setFullPath(newClass.name);
        results.add(item);
      } else {
        DiffItemImpl item = new DiffItemImpl();
        // The element comes from the old field because the new version lacks it, while the path
        // below still uses the new class name.
        item.setElement(AsmClassElement.newFieldElement(oldField));
        item.setDirection(Direction.REMOVED);
        boolean constant = oldField.value != null;
        Event event;
        if (AsmUtil.isStatic(oldField)) {
          event = constant ? FieldEvents.REMOVED_STATIC_CONSTANT : FieldEvents.REMOVED_STATIC_FIELD;
        } else {
          event = constant ? FieldEvents.REMOVED_INSTANCE_CONSTANT : FieldEvents.REMOVED_INSTANCE_FIELD;
        }
        item.setEvent(event);
        item.setFullPath(newClass.name);
        results.add(item);
      }
    }
  }

  private void diffAllMethods(ClassNode oldClass, ClassNode newClass) {
    Map<String, MethodNode> oldMethods = AsmUtil.methodsByNameDesc(oldClass.methods);
    Map<String, MethodNode> newMethods = AsmUtil.methodsByNameDesc(newClass.methods);
    // The same union approach as for fields, keyed by name plus method descriptor.
    Set<String> allMethods = union(oldMethods.keySet(), newMethods.keySet());

    if (ClassTypeUtil.getType(oldClass.access) == ClassTypeUtil.ClassType.ENUM
        || ClassTypeUtil.getType(newClass.access) == ClassTypeUtil.ClassType.ENUM) {
      removeEnumInternalMethods(oldClass, allMethods);
    }

    for (String methodNameDesc : allMethods) {
      MethodNode oldMethod = oldMethods.get(methodNameDesc);
      MethodNode newMethod = newMethods.get(methodNameDesc);
      // The static initializer is keyed "<clinit>()V" and is compared with diffClinit rather than
      // diffMethod.
      boolean clinit = "<clinit>()V".equals(methodNameDesc);
      log.trace("old method: {} new method: {}", oldMethod, newMethod);
      if (oldMethod != null && newMethod != null) {
        Collection<Event> events = new ArrayList<Event>();
        if (clinit) {
          MethodDiffUtil.diffClinit(this, oldMethod, newMethod, events);
        } else {
          MethodDiffUtil.diffMethod(this, oldMethod, newMethod, events);
        }
        if (!events.isEmpty()) {
          DiffItemImpl item = new DiffItemImpl();
          item.setElement(AsmClassElement.newMethodElement(newClass, newMethod));
          item.setDirection(Direction.CHANGED);
          item.setEvents(events);
          item.setFullPath(newClass.name);
          results.add(item);
        }
      } else if (newMethod != null) {
        DiffItemImpl item = new DiffItemImpl();
        item.setElement(AsmClassElement.newMethodElement(newClass, newMethod));
        item.setDirection(Direction.ADDED);
        Event event;
        if (clinit) {
          // Whether an added static initializer is a re-initialization depends on whether new
          // static fields appeared.
          event = isReinitialized()
            ? ClinitEvents.NEW_STATIC_INIT_REINIT
            : ClinitEvents.NEW_STATIC_INIT;
        } else {
          event = AsmUtil.isConstructor(newMethod) ? MethodEvents.NEW_CONSTRUCTOR : MethodEvents.NEW_METHOD;
        }
        item.setEvent(event);
        item.setFullPath(newClass.name);
        results.add(item);
      } else {
        DiffItemImpl item = new DiffItemImpl();
        // Removed methods are labelled from the old class and method, since the new class has no
        // such method.
        item.setElement(AsmClassElement.newMethodElement(oldClass, oldMethod));
        item.setDirection(Direction.REMOVED);
        Event event;
        if (clinit) {
          // A removed initializer uses the rollback flag, which applies the same static-field test
          // from new back to old.
          event = isReinitializedOnRollback()
            ? ClinitEvents.REMOVED_STATIC_INIT_REINIT
            : ClinitEvents.REMOVED_STATIC_INIT;
        } else {
          event = AsmUtil.isConstructor(oldMethod) ? MethodEvents.REMOVED_CONSTRUCTOR : MethodEvents.REMOVED_METHOD;
        }
        item.setEvent(event);
        item.setFullPath(newClass.name);
        results.add(item);
      }
    }
  }

  @Override
  public boolean handleChangedConstructorCode(MethodNode oldMethod, MethodNode newMethod,
      Collection<Event> events) {
    // The first plugin that returns true ends the loop, so the order of DiffPlugins.all decides.
    // False comes back when no plugin takes the case or the list is empty.
    for (DiffPlugin plugin : DiffPlugins.all) {
      if (plugin.handleChangedConstructorCode(oldClass, newClass, oldMethod, newMethod, events)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean handleChangedMethodCode(MethodNode oldMethod, MethodNode newMethod,
      Collection<Event> events) {
    for (DiffPlugin plugin : DiffPlugins.all) {
      if (plugin.handleChangedMethodCode(oldClass, newClass, oldMethod, newMethod, events)) {
        return true;
      }
    }
    return false;
  }

  private static void removeEnumInternalFields(ClassNode oldClass, Set<String> fields) {
    // The descriptor of an array of this enum, e.g. "[La/b/Color;", built from the old class's
    // internal name.
    String desc = "[L" + oldClass.name + ";";
    // internal fields are throwaways
    fields.remove("$VALUES" + desc);
    fields.remove("ENUM$VALUES" + desc);
  }

  private static void removeEnumInternalMethods(ClassNode oldClass, Set<String> methods) {
    // Removes the generated (String, int) constructor and the generated values() and
    // valueOf(String) methods, whose return descriptors use the old class's name.
    String desc = "L" + oldClass.name + ";";
    // internal methods are throwaways
    methods.remove("<init>(Ljava/lang/String;I)V");
    methods.remove("values()[" + desc);
    methods.remove("valueOf(Ljava/lang/String;)" + desc);
  }
  
  private static <E> Set<E> union(Set<E> set1, Set<E> set2) {
    // A fresh set is needed because the enum filters remove keys from the result, and removing
    // them from a map's keySet view would remove entries from that map.
    Set<E> result = new HashSet<E>();
    result.addAll(set1);
    result.addAll(set2);
    return result;
  }

}
