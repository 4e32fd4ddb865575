/*
 * Stand-in for the zip library org.zeroturnaround.zip (ZipInfoCallback), written from its callers in
 * this project. Not the library itself.
 */
package org.zeroturnaround.zip;

import java.io.IOException;
import java.util.zip.ZipEntry;

/** Called once per entry by {@link ZipUtil#iterate(java.io.File, ZipInfoCallback)} without its contents. */
public interface ZipInfoCallback {
  void process(ZipEntry zipEntry) throws IOException;
}
