/*
 * Parses class bytes into ASM trees, dumps classes and methods as ASM's textual listing, keys
 * fields and methods by name plus descriptor, and tests access flags. getClassNode runs the reader
 * through CodeComparisonClassAdapter, so the returned node holds whatever that adapter passes on.
 * The name-plus-descriptor maps are what the class differ uses to pair old and new members.
 */
package com.talnolio.liverebel.diff.klass;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.TraceClassVisitor;

/** Methods for working with ASM objects. */
public class AsmUtil {
  public static String classToString(byte[] bytes) {
    ClassReader reader = new ClassReader(bytes);
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    // EXPAND_FRAMES makes the reader hand stack map frames to the tracer in expanded form.
    reader.accept(new TraceClassVisitor(pw), ClassReader.EXPAND_FRAMES);
    pw.flush();
    pw.close();
    sw.flush();
    return sw.getBuffer().toString();
  }
  
  public static ClassNode getClassNode(byte[] clazz) {
    ClassNode cn = new ClassNode();
    ClassReader cr = new ClassReader(clazz);
    // Flag 0 asks for a full parse, including debug information and frames.
    cr.accept(new CodeComparisonClassAdapter(cn), 0);
    return cn;
  }

  public static byte[] getBytes(MethodNode methodNode) {
    // Flag 0 makes the writer compute neither max stack sizes nor frames, so the method's own
    // values are written as they are.
    ClassWriter cw = new ClassWriter(0);
    methodNode.accept(cw);
    byte[] bytes = cw.toByteArray();
    return bytes;
  }
  
  public static String trace(ClassNode classNode) {
    StringWriter sw = new StringWriter();
    ClassWriter cw = new ClassWriter(0);
    // The class is passed through to a ClassWriter, but only the printed text is returned and the
    // written bytes are dropped.
    TraceClassVisitor cv = new TraceClassVisitor(cw, new PrintWriter(sw));
    classNode.accept(cv);
    return sw.getBuffer().toString();
  }
  
   public static String trace(MethodNode methodNode) {
    StringWriter sw = new StringWriter();
    // With a null next visitor the tracer only prints.
    TraceClassVisitor cv = new TraceClassVisitor(null, new PrintWriter(sw));
    methodNode.accept(cv);
    // MethodNode.accept does not end the class visit, and the tracer writes its collected text to
    // the PrintWriter only on visitEnd, so without this call the buffer stays empty.
    cv.visitEnd();
    return sw.getBuffer().toString();
  }
  
  public static Map<String, FieldNode> fieldsByNameDesc(List<FieldNode> fields) {
    Map<String, FieldNode> result = new HashMap<String, FieldNode>();
    for (FieldNode fieldNode : fields) {
      // The key joins name and descriptor, e.g. "countI", so two fields with the same name but
      // different types stay separate; on a repeated key the later field wins.
      result.put(fieldNode.name + fieldNode.desc, fieldNode);
    }
    return result;
  }
  
  public static Map<String, MethodNode> methodsByNameDesc(List<MethodNode> methods) {
    Map<String, MethodNode> result = new HashMap<String, MethodNode>();
    for (MethodNode methodNode : methods) {
      // Keys such as "add(I)Z" keep overloads apart.
      result.put(methodNode.name + methodNode.desc, methodNode);
    }
    return result;
  }
  
  public static boolean isStatic(FieldNode fieldNode) {
    return OpcodeUtil.isStatic(fieldNode.access);
  }

  public static boolean isFinal(FieldNode fieldNode) {
    return OpcodeUtil.isFinal(fieldNode.access);
  }

  public static boolean isConstructor(MethodNode methodNode) {
    return "<init>".equals(methodNode.name);
  }

}
