/*
 * Serves a script straight from a file on disk. getSource reads it with the platform default
 * charset, and fillFile copies it byte for byte.
 */
package com.talnolio.liverebel.util.exec.impl;

import com.talnolio.liverebel.util.exec.ScriptSource;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Given the file location, reads the file into string.
 * 
 */
public class FileScriptSource implements ScriptSource {

  private final File file;

  public FileScriptSource(File file) {
    this.file = file;
  }

  @Override
  public String getSource() throws IOException {
    return FileUtils.readFileToString(file);
  }

  @Override
  public boolean fillFile(File file) throws IOException {
    // The parameter shadows the field: this.file is the source and file is the destination. Copy
    // failures surface as IOException, so true is the only return.
    FileUtils.copyFile(this.file, file);
    return true;
  }

  @Override
  public boolean isValidSource() {
    return file.exists();
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + " [valid=" + isValidSource() + ", file=" + file.getAbsolutePath() + "]";
  }
}
