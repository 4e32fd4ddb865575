/*
 * Stand-in for the zip library org.zeroturnaround.zip (ZipEntrySource), written from its callers in
 * this project. Not the library itself.
 */
package org.zeroturnaround.zip;

import java.io.IOException;
import java.io.InputStream;

/** One entry to write into an archive: its path in the archive and its contents. */
public interface ZipEntrySource {
  String getPath();

  InputStream getInputStream() throws IOException;
}
