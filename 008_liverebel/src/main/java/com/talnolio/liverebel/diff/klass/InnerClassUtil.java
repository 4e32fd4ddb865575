/*
 * Classifies a class by its own entry in its InnerClasses attribute. If the class has no own
 * entry, it is treated as top-level (NONE). A null inner name means anonymous and a null outer
 * name means local; otherwise the entry's static flag separates nested from inner.
 */
package com.talnolio.liverebel.diff.klass;

import java.util.List;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InnerClassNode;

public class InnerClassUtil {

  public static enum InnerClassType {
    ANONYMOUS,
    LOCAL,
    INNER,
    NESTED,
    NONE,
  }

  public static InnerClassType getType(ClassNode classNode) {
    InnerClassNode icn = getOwnInnerClassNode(classNode);
    if (icn == null) {
      return InnerClassType.NONE;
    }

    if (icn.innerName == null) {
      return InnerClassType.ANONYMOUS;
    }

    if (icn.outerName == null) {
      return InnerClassType.LOCAL;
    }

    if (OpcodeUtil.isStatic(icn.access)) {
      return InnerClassType.NESTED;
    } else {
      return InnerClassType.INNER;
    }
  }

  private static InnerClassNode getOwnInnerClassNode(ClassNode classNode) {
    // The list can also hold entries for other classes the class refers to, so the match is on the
    // class's own internal name, and the first match wins.
    for (InnerClassNode n : (List<InnerClassNode>) classNode.innerClasses) {
      if (classNode.name.equals(n.name)) {
        return n;
      }
    }
    return null;
  }
}
