/*
 * Classifies a class access value into six kinds by the exact combination of six type bits, and
 * can set all of those bits so that two values differing only in kind compare equal.
 */
package com.talnolio.liverebel.diff.klass;

import org.objectweb.asm.Opcodes;

public class ClassTypeUtil {
  public static enum ClassType {
    CLASS,
    FINAL_CLASS,
    ABSTRACT_CLASS,
    INTERFACE,
    ANNOTATION,
    ENUM;
  }

  public static ClassType getType(int opcode) {
    // Other bits such as ACC_PUBLIC are masked off first, so only exact combinations match:
    // ACC_PUBLIC|ACC_FINAL|ACC_SUPER gives FINAL_CLASS, while ACC_INTERFACE alone or
    // ACC_ENUM|ACC_ABSTRACT|ACC_SUPER gives null.
    int type = getTypeInternal(opcode);
    ClassType result = null;
    switch (type) {
      case Opcodes.ACC_ANNOTATION | Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT:
        result = ClassType.ANNOTATION;
        break;
      case Opcodes.ACC_ENUM | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER:
        result = ClassType.ENUM;
        break;
      case Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT:
        result = ClassType.INTERFACE;
        break;
      case Opcodes.ACC_ABSTRACT | Opcodes.ACC_SUPER:
        result = ClassType.ABSTRACT_CLASS;
        break;
      case Opcodes.ACC_FINAL | Opcodes.ACC_SUPER:
        result = ClassType.FINAL_CLASS;
        break;
      case Opcodes.ACC_SUPER:
        result = ClassType.CLASS;
        break;
      default:
        break;
    }
    return result;
  }

  private static int getTypeInternal(int opcode) {
    return opcode & (Opcodes.ACC_ANNOTATION | Opcodes.ACC_ENUM | Opcodes.ACC_INTERFACE | Opcodes.ACC_ABSTRACT | Opcodes.ACC_FINAL | Opcodes.ACC_SUPER);
  }

  /**
   * @return opcode with all the possible type flags set
   */
  public static int toAllTypes(int opcode) {
    // The result no longer shows which kind the class had; the caller uses it only after any kind
    // change has been recorded.
    int result = opcode;
    result = result | Opcodes.ACC_FINAL;
    result = result | Opcodes.ACC_SUPER;
    result = result | Opcodes.ACC_SUPER;
    result = result | Opcodes.ACC_INTERFACE;
    result = result | Opcodes.ACC_ABSTRACT;
    result = result | Opcodes.ACC_ANNOTATION;
    result = result | Opcodes.ACC_ENUM;
    return result;
  }
}
