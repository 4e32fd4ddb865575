/*
 * Stand-in for the zip library org.zeroturnaround.zip (ZipUtil): only the members this project
 * calls, written from its callers on java.util.zip. Not the library itself. Failures to read or
 * write an archive come out as java.io.UncheckedIOException.
 */
package org.zeroturnaround.zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

  private ZipUtil() {
  }

  /** Calls the callback with each entry and its contents, in the archive's order. The callback may close the stream. */
  public static void iterate(File zip, ZipEntryCallback action) {
    ZipFile zf = null;
    try {
      zf = new ZipFile(zip);
      Enumeration<? extends ZipEntry> en = zf.entries();
      while (en.hasMoreElements()) {
        ZipEntry e = en.nextElement();
        InputStream is = zf.getInputStream(e);
        try {
          action.process(is, e);
        } finally {
          closeQuietly(is);
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to read " + zip, e);
    } finally {
      closeQuietly(zf);
    }
  }

  /** Calls the callback with each entry, in the archive's order. */
  public static void iterate(File zip, ZipInfoCallback action) {
    ZipFile zf = null;
    try {
      zf = new ZipFile(zip);
      Enumeration<? extends ZipEntry> en = zf.entries();
      while (en.hasMoreElements()) {
        action.process(en.nextElement());
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to read " + zip, e);
    } finally {
      closeQuietly(zf);
    }
  }

  /** The bytes of the named entry, or null when the archive has no such entry. */
  public static byte[] unpackEntry(File zip, String name) {
    ZipFile zf = null;
    try {
      zf = new ZipFile(zip);
      ZipEntry e = zf.getEntry(name);
      if (e == null) {
        return null;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      InputStream is = zf.getInputStream(e);
      try {
        copy(is, out);
      } finally {
        closeQuietly(is);
      }
      return out.toByteArray();
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to read " + name + " from " + zip, e);
    } finally {
      closeQuietly(zf);
    }
  }

  /** Writes the named entry to the file; false when the archive has no such entry. */
  public static boolean unpackEntry(File zip, String name, File file) {
    ZipFile zf = null;
    try {
      zf = new ZipFile(zip);
      ZipEntry e = zf.getEntry(name);
      if (e == null) {
        return false;
      }
      writeEntry(zf, e, file);
      return true;
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to unpack " + name + " from " + zip, e);
    } finally {
      closeQuietly(zf);
    }
  }

  public static boolean containsEntry(File zip, String name) {
    return containsAnyEntry(zip, new String[] { name });
  }

  public static boolean containsAnyEntry(File zip, String[] names) {
    ZipFile zf = null;
    try {
      zf = new ZipFile(zip);
      for (String name : names) {
        if (zf.getEntry(name) != null) {
          return true;
        }
      }
      return false;
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to read " + zip, e);
    } finally {
      closeQuietly(zf);
    }
  }

  /** Unpacks every entry under outputDir with the name the mapper gives (null skips the entry). */
  public static void unpack(File zip, File outputDir, NameMapper mapper) {
    ZipFile zf = null;
    try {
      zf = new ZipFile(zip);
      Enumeration<? extends ZipEntry> en = zf.entries();
      while (en.hasMoreElements()) {
        ZipEntry e = en.nextElement();
        String name = mapper.map(e.getName());
        if (name == null) {
          continue;
        }
        File file = new File(outputDir, name);
        if (!file.getCanonicalPath().startsWith(outputDir.getCanonicalPath())) {
          throw new IOException("Entry " + e.getName() + " is outside " + outputDir);
        }
        if (e.isDirectory()) {
          file.mkdirs();
        } else {
          writeEntry(zf, e, file);
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to unpack " + zip, e);
    } finally {
      closeQuietly(zf);
    }
  }

  /** Packs the files under rootDir into zip, with paths relative to rootDir. */
  public static void pack(File rootDir, File zip) {
    ZipOutputStream out = null;
    try {
      out = new ZipOutputStream(new FileOutputStream(zip));
      packDir(rootDir, "", out);
      out.close();
      out = null;
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to pack " + rootDir + " into " + zip, e);
    } finally {
      closeQuietly(out);
    }
  }

  /** Writes a new archive with the given entries. */
  public static void pack(ZipEntrySource[] entries, File zip) {
    ZipOutputStream out = null;
    try {
      out = new ZipOutputStream(new FileOutputStream(zip));
      for (ZipEntrySource source : entries) {
        out.putNextEntry(new ZipEntry(source.getPath()));
        InputStream is = source.getInputStream();
        try {
          copy(is, out);
        } finally {
          closeQuietly(is);
        }
        out.closeEntry();
      }
      out.close();
      out = null;
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to pack " + zip, e);
    } finally {
      closeQuietly(out);
    }
  }

  public static void closeQuietly(ZipFile zf) {
    if (zf != null) {
      try {
        zf.close();
      } catch (IOException ignored) {
      }
    }
  }

  private static void packDir(File dir, String prefix, ZipOutputStream out) throws IOException {
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException("Not a directory: " + dir);
    }
    java.util.Arrays.sort(files);
    for (File f : files) {
      String path = prefix + f.getName();
      if (f.isDirectory()) {
        out.putNextEntry(new ZipEntry(path + "/"));
        out.closeEntry();
        packDir(f, path + "/", out);
      } else {
        out.putNextEntry(new ZipEntry(path));
        InputStream is = new java.io.FileInputStream(f);
        try {
          copy(is, out);
        } finally {
          closeQuietly(is);
        }
        out.closeEntry();
      }
    }
  }

  private static void writeEntry(ZipFile zf, ZipEntry e, File file) throws IOException {
    File parent = file.getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    InputStream is = zf.getInputStream(e);
    OutputStream os = new FileOutputStream(file);
    try {
      copy(is, os);
    } finally {
      closeQuietly(is);
      closeQuietly(os);
    }
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) != -1) {
      out.write(buf, 0, n);
    }
  }

  private static void closeQuietly(java.io.Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException ignored) {
      }
    }
  }
}
