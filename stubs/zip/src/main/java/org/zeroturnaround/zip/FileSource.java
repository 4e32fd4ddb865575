/*
 * Stand-in for the zip library org.zeroturnaround.zip (FileSource), written from its callers in this
 * project. Not the library itself.
 */
package org.zeroturnaround.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An archive entry whose contents are read from the given file. */
public class FileSource implements ZipEntrySource {
  private final String path;
  private final File file;

  public FileSource(String path, File file) {
    this.path = path;
    this.file = file;
  }

  public String getPath() {
    return path;
  }

  public InputStream getInputStream() throws IOException {
    return new FileInputStream(file);
  }
}
