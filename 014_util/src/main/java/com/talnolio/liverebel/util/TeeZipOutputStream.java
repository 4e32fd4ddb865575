/*
 * Acts as a ZipOutputStream whose zip work is all done by a wrapped ZipOutputStream, while every
 * byte passed to write is also copied to a second "branch" stream. Writes and flushes reach the
 * wrapped stream first, then the branch. Entry and settings calls (putNextEntry, closeEntry,
 * setComment, setMethod, setLevel, finish) reach only the wrapped stream. So the branch gets the
 * caller's uncompressed data without zip headers.
 */
package com.talnolio.liverebel.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TeeZipOutputStream extends ZipOutputStream {

  protected OutputStream branch;

  /**
   * The wrapped stream is stored in the inherited out field, and getWrapped relies on that.
   */
  public TeeZipOutputStream(ZipOutputStream out, OutputStream branch) {
    super(out);
    this.branch = branch;
  }

  /**
   * If the wrapped write throws, the branch is not written, so the two never get a chunk the zip
   * lacks.
   */
  public synchronized void write(byte b[]) throws IOException {
    getWrapped().write(b);
    branch.write(b);
  }

  public synchronized void write(byte b[], int off, int len) throws IOException {
    getWrapped().write(b, off, len);
    branch.write(b, off, len);
  }

  public synchronized void write(int b) throws IOException {
    getWrapped().write(b);
    branch.write(b);
  }

  @Override
  public void flush() throws IOException {
    getWrapped().flush();
    branch.flush();
  }

  @Override
  public void close() throws IOException {
    // The wrapped stream is closed first; branch and this class's own deflater are released even
    // if that throws.
    try {
      getWrapped().close();
    } finally {
      try {
        branch.close();
      } finally {
        // def is the superclass's own deflater; it is ended here because close does not call
        // super.close().
        def.end();
      }
    }
  }

  @Override
  public void putNextEntry(ZipEntry e) throws IOException {
    getWrapped().putNextEntry(e);
  }

  @Override
  public void closeEntry() throws IOException {
    getWrapped().closeEntry();
  }

  private ZipOutputStream getWrapped() {
    return (ZipOutputStream) out;
  }

  @Override
  public void setComment(String comment) {
    getWrapped().setComment(comment);
  }

  @Override
  public void setMethod(int method) {
    getWrapped().setMethod(method);
  }

  @Override
  public void setLevel(int level) {
    getWrapped().setLevel(level);
  }

  @Override
  public void finish() throws IOException {
    getWrapped().finish();
  }

  @Override
  protected void deflate() throws IOException {
    throw new RuntimeException("TODO call deflate using reflection if needed");
  }

  @Override
  public int hashCode() {
    return getWrapped().hashCode();
  }

  @Override
  public boolean equals(Object obj) {
    // Two tees are equal when their wrapped streams are equal, matching hashCode above.
    if (obj instanceof TeeZipOutputStream) {
      return getWrapped().equals(((TeeZipOutputStream) obj).getWrapped());
    }
    return getWrapped().equals(obj);
  }

  @Override
  protected Object clone() throws CloneNotSupportedException {
    throw new RuntimeException("TODO call clone using reflection if needed");
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ": " + getWrapped().toString();
  }

  @Override
  protected void finalize() throws Throwable {
    // intentionally empty
  }
}
