package com.talnolio.liverebel.diff.klass;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Passes a class on to the given visitor (a ClassNode) without what is not code: line numbers,
 * local variable tables and stack map frames. Two builds of the same source then give equal
 * method bodies, and {@link AsmUtil#getBytes} can write methods with a plain ClassWriter.
 */
public class CodeComparisonClassAdapter extends ClassVisitor {

  public CodeComparisonClassAdapter(ClassVisitor cv) {
    super(Opcodes.ASM9, cv);
  }

  @Override
  public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
    MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
    if (mv == null) {
      return null;
    }
    return new MethodVisitor(Opcodes.ASM9, mv) {
      @Override
      public void visitLineNumber(int line, Label start) {
      }

      @Override
      public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
      }

      @Override
      public void visitFrame(int type, int nLocal, Object[] local, int nStack, Object[] stack) {
      }
    };
  }
}
