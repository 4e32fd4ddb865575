/*
 * Renders fields and methods of a parsed class as short readable labels such as "count : int" or
 * "add(String, int) : boolean", with any package prefix dropped. Descriptors are parsed through
 * ASM Type. Constructors are labelled with the class's own simple name and no return type, and the
 * static initializer gets a fixed label.
 */
package com.talnolio.liverebel.diff.klass;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;

/** Methods for printing ASM objects into strings. */
public class AsmPrintUtil {
  private static final String STATIC_INITIALIZER = "static {}";
  private static final String TYPE_SEPARATOR = " : ";

  public static String printField(FieldNode field) {
    // Prefixing the field descriptor with "()" turns it into a method descriptor whose return type
    // is the field type, so Type.getReturnType can parse it; for example "I" becomes "()I", giving
    // int.
    Type type = Type.getReturnType("()" + field.desc);
    return new StringBuilder(field.name).append(TYPE_SEPARATOR).append(getSimpleClassName(type))
        .toString();
  }

  public static String printMethod(ClassNode clazz, MethodNode method) {
    String name = method.name;
    String desc = method.desc;
    Type returnType = Type.getReturnType(desc);
    Type[] argTypes = Type.getArgumentTypes(desc);
    StringBuilder sb = new StringBuilder();
    // A constructor is labelled with its class name and no return type, so "<init>(I)V" in class
    // a/b/Foo prints as "Foo(int)".
    boolean init = "<init>".equals(name);
    if (init) {
      sb.append(getSimpleClassName(clazz));
    } else if ("<clinit>".equals(name)) {
      // The static initializer returns early, before any argument list is appended.
      return STATIC_INITIALIZER;
    } else {
      sb.append(name);
    }
    sb.append('(');
    for (int i = 0; i < argTypes.length; i++) {
      Type argType = argTypes[i];
      sb.append(getSimpleClassName(argType));
      if (i < argTypes.length - 1) {
        sb.append(", ");
      }
    }
    sb.append(')');
    if (!init) {
      sb.append(TYPE_SEPARATOR);
      sb.append(getSimpleClassName(returnType));
    }
    return sb.toString();
  }

  private static String getSimpleClassName(Type type) {
    String className = type.getClassName();
    int pos = className.lastIndexOf('.');
    // Type.getClassName gives dotted names, so the text after the last dot is kept;
    // "java.lang.String[]" becomes "String[]" and primitives such as "int" pass through unchanged.
    return pos == -1 ? className : className.substring(pos + 1);
  }

  private static String getSimpleClassName(ClassNode node) {
    String inernalName = node.name;
    int pos = inernalName.lastIndexOf('/');
    // ClassNode.name is an internal name with slashes, so "a/b/Foo" gives "Foo".
    return pos == -1 ? inernalName : inernalName.substring(pos + 1);
  }

}
