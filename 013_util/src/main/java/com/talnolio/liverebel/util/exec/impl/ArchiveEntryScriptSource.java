/*
 * Supplies a script from one named entry inside a zip archive, either as text or by unpacking it
 * to a file. The charset defaults to UTF-8 when none is given. Each call opens the archive again,
 * so nothing is cached between calls.
 */
package com.talnolio.liverebel.util.exec.impl;

import com.talnolio.liverebel.util.exec.ScriptSource;

import java.io.File;
import java.io.IOException;

import org.zeroturnaround.zip.ZipUtil;

public class ArchiveEntryScriptSource implements ScriptSource {

  private static final String DEFAULT_CHARSET = "UTF-8";

  private final File archive;
  private final String entryName;

  private String charset;

  public ArchiveEntryScriptSource(File archive, String entryName) {
    this.archive = archive;
    this.entryName = entryName;
  }

  public ArchiveEntryScriptSource(File archive, String entryName, String charset) {
    this.archive = archive;
    this.entryName = entryName;
    this.charset = charset;
  }

  @Override
  public String getSource() throws IOException {
    byte[] entryBytes = ZipUtil.unpackEntry(archive, entryName);
    // unpackEntry gives null when the entry is missing, which is turned here into an IOException
    // naming both entry and archive.
    if (entryBytes == null) {
      throw new IOException("Cannot find entry " + entryName + " in the archive " + archive);
    }
    return charset == null ? new String(entryBytes, DEFAULT_CHARSET) : new String(entryBytes, charset);
  }

  @Override
  public String toString() {
    // Building this string opens the archive to check for the entry.
    return "ArchiveEntryScriptSource [valid=" + isValidSource() + ", archive=" + archive.getAbsolutePath() + ", entryName=" + entryName + "]";

  }

  @Override
  public boolean fillFile(File file) throws IOException {
    // Passes on ZipUtil's result, which is false when the entry is absent.
    return ZipUtil.unpackEntry(archive, entryName, file);
  }

  @Override
  public boolean isValidSource() {
    return ZipUtil.containsEntry(archive, entryName);
  }

}
