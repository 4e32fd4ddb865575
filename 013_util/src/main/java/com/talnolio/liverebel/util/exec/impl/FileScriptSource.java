/*
 * Supplies a script from a file on disk, reading it as text or copying it to another file.
 */
package com.talnolio.liverebel.util.exec.impl;

import com.talnolio.liverebel.util.exec.ScriptSource;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileScriptSource implements ScriptSource {

  private final File file;

  public FileScriptSource(File file) {
    this.file = file;
  }

  @Override
  public String getSource() throws IOException {
    // No charset is passed, so the platform default encoding is used.
    return FileUtils.readFileToString(file);
  }

  @Override
  public boolean fillFile(File file) throws IOException {
    FileUtils.copyFile(this.file, file);
    // Always reports success; a failed copy surfaces as an IOException instead.
    return true;
  }

  @Override
  public boolean isValidSource() {
    return file.exists();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " [valid=" + isValidSource() + ", file=" + file.getAbsolutePath() + "]";
  }

}
