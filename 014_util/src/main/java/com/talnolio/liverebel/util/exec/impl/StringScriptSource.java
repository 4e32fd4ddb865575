/*
 * Wraps script text held in memory. getSource returns it as is, and fillFile writes it out with
 * commons-io's default charset.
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
  	FileUtils.writeStringToFile(file, source);
  	return true;
  }
  
  @Override
  public boolean isValidSource() {
    // Only null is invalid; an empty string counts as a valid source.
    return source != null;
  }
  
  @Override
  public String toString() {
    // Text longer than 50 characters is cut down for display, e.g. a 120-character script shows
    // only characters 0 to 49.
    final int maxLen = 50;
    String sourceStart;
    if (source == null) {
      sourceStart = "source is empty";
    } else if (source.length() <= maxLen) {
      sourceStart = "source=" + source;
    } else {
      sourceStart = "source starts with '" + source.substring(0, maxLen) +"'"; 
    }
    return this.getClass().getSimpleName() + " [valid=" + isValidSource() + ", " + sourceStart + "]";
  }
}
