/*
 * Bit tests and bit setters over the access-flag word of ASM fields and methods, using the Opcodes
 * ACC_ constants. Each is method tests one or more bits. Each to method only ORs bits in and never
 * clears one. The diff utilities apply a to method to both the old and the new word, which takes a
 * difference that was already reported out of later comparisons.
 */
package com.talnolio.liverebel.diff.klass;

import org.objectweb.asm.Opcodes;

public class OpcodeUtil {

  /**
   * Keeps only the private, protected and public bits, so 0 means package access; for example
   * public static 0x0009 gives 0x0001.
   */
  public static int getVisibility(int opcode) {
    return opcode & (Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED | Opcodes.ACC_PUBLIC);
  }

  /**
   * Applied to both sides, this makes their visibility bits identical whatever they were before.
   */
  public static int toAllVisibilities(int opcode) {
    return opcode | Opcodes.ACC_PRIVATE | Opcodes.ACC_PROTECTED | Opcodes.ACC_PUBLIC;
  }

  public static boolean isPrivate(int opcode) {
    return (opcode & Opcodes.ACC_PRIVATE) != 0;
  }

  public static boolean isProtected(int opcode) {
    return (opcode & Opcodes.ACC_PROTECTED) != 0;
  }

  public static boolean isPublic(int opcode) {
    return (opcode & Opcodes.ACC_PUBLIC) != 0;
  }

  public static boolean isStatic(int opcode) {
    return (opcode & Opcodes.ACC_STATIC) != 0;
  }

  public static int toStatic(int opcode) {
    return opcode | Opcodes.ACC_STATIC;
  }

  public static boolean isFinal(int opcode) {
    return (opcode & Opcodes.ACC_FINAL) != 0;
  }

  public static int toFinal(int opcode) {
    return opcode | Opcodes.ACC_FINAL;
  }

  public static boolean isSynchronized(int opcode) {
    return (opcode & Opcodes.ACC_SYNCHRONIZED) != 0;
  }

  public static int toSynchronized(int opcode) {
    return opcode | Opcodes.ACC_SYNCHRONIZED;
  }

  public static boolean isVolatile(int opcode) {
    return (opcode & Opcodes.ACC_VOLATILE) != 0;
  }

  public static int toVolatile(int opcode) {
    return opcode | Opcodes.ACC_VOLATILE;
  }

  public static boolean isBridge(int opcode) {
    return (opcode & Opcodes.ACC_BRIDGE) != 0;
  }

  public static int toBridge(int opcode) {
    return opcode | Opcodes.ACC_BRIDGE;
  }

  public static boolean isVarargs(int opcode) {
    return (opcode & Opcodes.ACC_VARARGS) != 0;
  }

  public static int toVarargs(int opcode) {
    return opcode | Opcodes.ACC_VARARGS;
  }

  /**
   * ACC_TRANSIENT and ACC_VARARGS are the same bit (0x0080), so isTransient and isVarargs agree
   * for any word. Which meaning applies depends on whether the word came from a field or a method.
   */
  public static boolean isTransient(int opcode) {
    return (opcode & Opcodes.ACC_TRANSIENT) != 0;
  }

  public static int toTransient(int opcode) {
    return opcode | Opcodes.ACC_TRANSIENT;
  }

  public static boolean isNative(int opcode) {
    return (opcode & Opcodes.ACC_NATIVE) != 0;
  }

  public static int toNative(int access) {
    return access | Opcodes.ACC_NATIVE;
  }

  public static boolean isAbstract(int opcode) {
    return (opcode & Opcodes.ACC_ABSTRACT) != 0;
  }

  public static int toAbstract(int access) {
    return access | Opcodes.ACC_ABSTRACT;
  }

  public static boolean isStrict(int opcode) {
    return (opcode & Opcodes.ACC_STRICT) != 0;
  }

  public static int toStrict(int access) {
    return access | Opcodes.ACC_STRICT;
  }

  public static boolean isSynthetic(int opcode) {
    return (opcode & Opcodes.ACC_SYNTHETIC) != 0;
  }

  public static int toSynthetic(int access) {
    return access | Opcodes.ACC_SYNTHETIC;
  }
}
