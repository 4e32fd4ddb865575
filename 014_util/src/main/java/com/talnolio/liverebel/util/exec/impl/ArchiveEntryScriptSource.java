/*
 * Reads one named entry out of a zip archive fresh on each call, so every getSource, fillFile,
 * isValidSource and even toString opens the archive again rather than caching anything.
 */
package com.talnolio.liverebel.util.exec.impl;

import com.talnolio.liverebel.util.exec.ScriptSource;

import java.io.File;
import java.io.IOException;

import org.zeroturnaround.zip.ZipUtil;

/**
 * Given the archive and the entry name, reads the entry into string.
 * If the charset was not supplied, the entry encoding is assumed to be UTF-8.
 * 
 */
public class ArchiveEntryScriptSource implements ScriptSource {

  private static final String DEFAULT_CHARSET = "UTF-8";
  
  private final File archive;
  
  private final String entryName;

  private String charset;
  
  public ArchiveEntryScriptSource(File archive, String entryName) {
    this.archive = archive;
    this.entryName = entryName;
  }
  
  /**
   * An unknown charset name makes getSource throw UnsupportedEncodingException, which is an
   * IOException.
   */
  public ArchiveEntryScriptSource(File archive, String entryName, String charset) {
    this.archive = archive;
    this.entryName = entryName;
    this.charset = charset;
  }

  @Override
  public String getSource() throws IOException {
    byte[] entryBytes = ZipUtil.unpackEntry(archive, entryName);
    
    // ZipUtil returns null for a missing entry. Turning that into an IOException means getSource
    // never returns null.
    if (entryBytes == null) {
      throw new IOException("Cannot find entry " + entryName + " in the archive " + archive);
    }
    
    if (charset == null) {
      return new String(entryBytes, DEFAULT_CHARSET);  
    } else {
      return new String(entryBytes, charset);
    }
  }
  
  @Override
  public String toString() {
    return "ArchiveEntryScriptSource [valid=" + isValidSource() + ", archive=" + archive.getAbsolutePath() + ", entryName=" + entryName + "]";
  }
  
  @Override
  public boolean fillFile(File file) throws IOException {
  	// Returns the ZipUtil result, which is false when the entry is absent, instead of throwing as
  	// getSource does.
  	return ZipUtil.unpackEntry(archive, entryName, file);
  }
  
  @Override
  public boolean isValidSource() {
    return ZipUtil.containsEntry(archive, entryName);
  }
}
