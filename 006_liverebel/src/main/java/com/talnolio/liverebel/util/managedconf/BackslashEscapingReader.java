/*
 * Wraps a character stream and doubles every backslash it passes on, so a parser that treats
 * backslash as an escape gets the original backslashes back. Each read first hands out escaped
 * characters left over from the previous call, then reads at most one chunk from the parent and
 * escapes it in place; characters that no longer fit are kept in buf for the next read.
 */
package com.talnolio.liverebel.util.managedconf;

import org.apache.commons.lang.ArrayUtils;

import java.io.IOException;
import java.io.Reader;

public class BackslashEscapingReader extends Reader {
  private static final int CHUNK_SIZE = 256;
  private final Reader parent;
  private final char buf[] = new char[CHUNK_SIZE * 2]; // 1 real symbol can turn into 2 escaped (\\) symbols => we need double size of chunk
  private int bufLen = 0;

  public BackslashEscapingReader(Reader parent) {
    this.parent = parent;
  }

  @Override
  public int read(char[] cbuf, int off, int len) throws IOException {
    // Leftovers must go out first to keep the order; the parent is read only if room remains,
    // which means buf is then empty, as escape requires.
    int res = flushBuf(cbuf, off, len);
    len -= res;
    off += res;
    int readerRes = 0;
    if (len > 0) {
      readerRes = readInternal(cbuf, off, Math.min(len, CHUNK_SIZE));
    }

    // End of stream is held back while leftovers were delivered, so the caller sees -1 only on a
    // later call with nothing buffered.
    if (readerRes == -1 && res > 0) {
      return res;
    }
    else {
      return res + readerRes;
    }
  }

  private int readInternal(char[] cbuf, int off, int len) throws IOException {
    if (len > CHUNK_SIZE) {
      throw new IllegalStateException("readInternal method cannot read chunks bigger that CHUNK_SIZE = " + CHUNK_SIZE);
    }

    int res = parent.read(cbuf, off, len);
    if (res <= 0) {
      return res;
    }
    if (ArrayUtils.indexOf(cbuf, '\\') >= 0) {
      escape(cbuf, off, res);
    }
    return res;
  }

  // retrieving the data that was read to buffer on previous iteration
  private int flushBuf(char[] cbuf, int off, int len) {
    int res = Math.min(bufLen, len);
    System.arraycopy(buf, 0, cbuf, off, res);
    shiftBufferLeft(res);
    return res;
  }

  // Escaping read chunk of data using buffer
  private void escape(char[] cbuf, int off, int res) {
    if (bufLen != 0) {
      throw new IllegalStateException("Buffer should be empty at this point");
    }

    int i = 0;
    bufLen = 0;
    while (i < res) {
      // For the chunk a\b (3 chars), buf becomes a\\b (4 chars); the first 3 go back to cbuf and b
      // stays in buf with bufLen 1.
      if ((buf[bufLen++] = cbuf[off + i++]) == '\\') {
        buf[bufLen++] = '\\';
      }
    }

    System.arraycopy(buf, 0, cbuf, off, res);
    shiftBufferLeft(res);
  }

  private void shiftBufferLeft(int count) {
    bufLen -= count;
    System.arraycopy(buf, count, buf, 0, bufLen);
  }

  @Override
  public void close() throws IOException {
    parent.close();
  }
}
