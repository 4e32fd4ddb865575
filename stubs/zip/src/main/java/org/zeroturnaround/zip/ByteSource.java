/*
 * Stand-in for the zip library org.zeroturnaround.zip (ByteSource), written from its callers in this
 * project. Not the library itself.
 */
package org.zeroturnaround.zip;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** An archive entry whose contents are the given bytes. */
public class ByteSource implements ZipEntrySource {
  private final String path;
  private final byte[] bytes;

  public ByteSource(String path, byte[] bytes) {
    this.path = path;
    this.bytes = bytes;
  }

  public String getPath() {
    return path;
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(bytes);
  }
}
