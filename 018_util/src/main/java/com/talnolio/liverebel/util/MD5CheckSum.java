package com.talnolio.liverebel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CloseShieldInputStream;

/**
 * MD5 checksums as lower-case hex strings, of files and of streams while they are being read.
 */
public class MD5CheckSum {

  /** Works on a stream: the stream it gets is hashed as it is read. */
  public interface InputStreamCallback {
    void execute(InputStream in) throws IOException;
  }

  public static String md5Hex(File file) throws IOException {
    return md5Hex(new FileInputStream(file), null);
  }

  /**
   * Hands the stream to the callback (none: nothing) while hashing what it reads, then hashes
   * what it left unread, so the result is the checksum of the whole stream. The callback may close
   * the stream; it is closed here in any case.
   */
  public static String md5Hex(InputStream in, InputStreamCallback callback) throws IOException {
    MessageDigest md5 = DigestUtils.getMd5Digest();
    DigestInputStream digesting = new DigestInputStream(in, md5);
    try {
      if (callback != null) {
        // shielded, so that what the callback left can still be hashed
        callback.execute(CloseShieldInputStream.wrap(digesting));
      }
      IOUtils.consume(digesting);
    } finally {
      IOUtils.closeQuietly(in);
    }
    return Hex.encodeHexString(md5.digest());
  }

  /** Hashes what is written into the pipe's other end; the checksum is ready once the thread ends. */
  public static class MD5ReaderThread extends Thread {
    private final PipedInputStream in;
    private final InputStreamCallback callback;
    private volatile String md5;
    private volatile IOException error;

    public MD5ReaderThread(PipedInputStream in, InputStreamCallback callback) {
      super("md5-reader");
      this.in = in;
      this.callback = callback;
    }

    @Override
    public void run() {
      try {
        md5 = md5Hex(in, callback);
      } catch (IOException e) {
        error = e;
      }
    }

    public String getMd5() {
      if (error != null) {
        throw new RuntimeException("Could not read the stream to hash", error);
      }
      return md5;
    }
  }
}
