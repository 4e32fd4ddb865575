/*
 * Stand-in for the zip library org.zeroturnaround.zip (ZipUtil): only the members this project
 * calls, written from its callers on java.util.zip. Not the library itself. Failures to read or
 * write an archive come out as java.io.UncheckedIOException.
 */
package org.zeroturnaround.zip;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

  private ZipUtil() {
  }

  /** Calls the callback with each entry and its contents, in the archive's order. The callback may close the stream. */
  public static void iterate(File zip, ZipEntryCallback action) {
    withZip(zip, "Failed to read " + zip, zf -> {
      for (ZipEntry e : Collections.list(zf.entries())) {
        InputStream is = zf.getInputStream(e);
        try {
          action.process(is, e);
        } finally {
          closeQuietly(is);
        }
      }
      return null;
    });
  }

  /** Calls the callback with each entry, in the archive's order. */
  public static void iterate(File zip, ZipInfoCallback action) {
    withZip(zip, "Failed to read " + zip, zf -> {
      for (ZipEntry e : Collections.list(zf.entries())) {
        action.process(e);
      }
      return null;
    });
  }

  /** The bytes of the named entry, or null when the archive has no such entry. */
  public static byte[] unpackEntry(File zip, String name) {
    return withZip(zip, "Failed to read " + name + " from " + zip, zf -> {
      ZipEntry e = zf.getEntry(name);
      if (e == null) {
        return null;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      copy(zf.getInputStream(e), out);
      return out.toByteArray();
    });
  }

  /** Writes the named entry to the file; false when the archive has no such entry. */
  public static boolean unpackEntry(File zip, String name, File file) {
    return withZip(zip, "Failed to unpack " + name + " from " + zip, zf -> {
      ZipEntry e = zf.getEntry(name);
      if (e == null) {
        return false;
      }
      writeEntry(zf, e, file);
      return true;
    });
  }

  public static boolean containsEntry(File zip, String name) {
    return containsAnyEntry(zip, new String[] { name });
  }

  public static boolean containsAnyEntry(File zip, String[] names) {
    return withZip(zip, "Failed to read " + zip, zf -> {
      for (String name : names) {
        if (zf.getEntry(name) != null) {
          return true;
        }
      }
      return false;
    });
  }

  /** Unpacks every entry under outputDir with the name the mapper gives (null skips the entry). */
  public static void unpack(File zip, File outputDir, NameMapper mapper) {
    withZip(zip, "Failed to unpack " + zip, zf -> {
      for (ZipEntry e : Collections.list(zf.entries())) {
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
      return null;
    });
  }

  /** Packs the files under rootDir into zip, with paths relative to rootDir. */
  public static void pack(File rootDir, File zip) {
    List<ZipEntrySource> entries = new ArrayList<ZipEntrySource>();
    try {
      listDir(rootDir, "", entries);
    } catch (IOException e) {
      throw new UncheckedIOException("Failed to pack " + rootDir + " into " + zip, e);
    }
    pack(entries.toArray(new ZipEntrySource[0]), zip);
  }

  /** Writes a new archive with the given entries. */
  public static void pack(ZipEntrySource[] entries, File zip) {
    ZipOutputStream out = null;
    try {
      out = new ZipOutputStream(new FileOutputStream(zip));
      for (ZipEntrySource source : entries) {
        out.putNextEntry(new ZipEntry(source.getPath()));
        copy(source.getInputStream(), out);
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
    closeQuietly((Closeable) zf);
  }

  private interface ZipAction<T> {
    T apply(ZipFile zf) throws IOException;
  }

  /** Runs the action on the opened archive and closes it; an IOException comes out unchecked with the message. */
  private static <T> T withZip(File zip, String failure, ZipAction<T> action) {
    ZipFile zf = null;
    try {
      zf = new ZipFile(zip);
      return action.apply(zf);
    } catch (IOException e) {
      throw new UncheckedIOException(failure, e);
    } finally {
      closeQuietly(zf);
    }
  }

  /** A folder entry ("a/", no contents) for each folder, a file entry for each file, by name. */
  private static void listDir(File dir, String prefix, List<ZipEntrySource> entries) throws IOException {
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException("Not a directory: " + dir);
    }
    Arrays.sort(files);
    for (File f : files) {
      String path = prefix + f.getName();
      if (f.isDirectory()) {
        entries.add(new ByteSource(path + "/", new byte[0]));
        listDir(f, path + "/", entries);
      } else {
        entries.add(new FileSource(path, f));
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
      closeQuietly(os);
    }
  }

  /** Copies the stream to its end and closes it. */
  private static void copy(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) != -1) {
        out.write(buf, 0, n);
      }
    } finally {
      closeQuietly(in);
    }
  }

  private static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException ignored) {
      }
    }
  }
}
