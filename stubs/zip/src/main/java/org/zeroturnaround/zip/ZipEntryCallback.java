/*
 * Stand-in for the zip library org.zeroturnaround.zip (ZipEntryCallback), written from its callers in
 * this project. Not the library itself.
 */
package org.zeroturnaround.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

/** Called once per entry by {@link ZipUtil#iterate(java.io.File, ZipEntryCallback)} with the entry's contents. */
public interface ZipEntryCallback {
  void process(InputStream in, ZipEntry zipEntry) throws IOException;
}
