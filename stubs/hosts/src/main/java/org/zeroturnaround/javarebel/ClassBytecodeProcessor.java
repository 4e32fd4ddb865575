/* Stand-in for the host agent's plugin SDK (org.zeroturnaround.javarebel): only the members the deploy plugins call. */
package org.zeroturnaround.javarebel;

/** Rewrites a class's bytes as it is defined; returns the new bytes. */
public interface ClassBytecodeProcessor {
  byte[] process(ClassLoader cl, String className, byte[] bytecode) throws Exception;
}
