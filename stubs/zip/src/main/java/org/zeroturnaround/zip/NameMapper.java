/*
 * Stand-in for the zip library org.zeroturnaround.zip (NameMapper), written from its callers in this
 * project. Not the library itself.
 */
package org.zeroturnaround.zip;

/** Maps an entry name to the name it gets when unpacked; null leaves the entry out. */
public interface NameMapper {
  String map(String name);
}
