package com.talnolio.liverebel.util.exec;

import com.talnolio.liverebel.util.managedconf.UnresolvedPropertyException;

import java.io.File;
import java.io.IOException;

/**
 * Where a script's text comes from: a string, a file or an archive entry.
 */
public interface ScriptSource {

  String getSource() throws IOException;

  /**
   * Writes the script to the given file.
   *
   * @return <code>false</code> when nothing was written
   */
  boolean fillFile(File file) throws IOException, UnresolvedPropertyException;

  boolean isValidSource();
}
