/*
 * Wraps a script held in memory as a string. It counts as valid when the string is not null, and
 * it can be written out to a file.
 */
package com.talnolio.liverebel.util.exec.impl;

import com.talnolio.liverebel.util.exec.ScriptSource;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class StringScriptSource implements ScriptSource {

  private final String source;

  public StringScriptSource(String source) {
    this.source = source;
  }

  @Override
  public String getSource() {
    return source;
  }

  @Override
  public boolean fillFile(File file) throws IOException {
    // No charset is passed, so the file is written in the platform default encoding.
    FileUtils.writeStringToFile(file, source);
    return true;
  }

  @Override
  public boolean isValidSource() {
    return source != null;
  }

  @Override
  public String toString() {
    final String sourceStart;
    final int maxLen = 50;
    // A script of up to 50 characters is shown whole; a 120-character script shows only its first
    // 50.
    if (source == null) {
      sourceStart = "source is empty";
    } else if (source.length() <= maxLen) {
      sourceStart = "source=" + source;
    } else {
      sourceStart = "source starts with '" + source.substring(0, maxLen) + "'";
    }
    return getClass().getSimpleName() + " [valid=" + isValidSource() + ", " + sourceStart + "]";
  }

}
