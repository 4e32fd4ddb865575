/*
 * Pairs a script name with a ScriptSource and forwards validity checks, source text and file
 * filling to that source; the name itself is used only by getName and toString.
 */
package com.talnolio.liverebel.util.exec;

import java.io.File;
import java.io.IOException;

public class Script {

  private final String name;
  private final ScriptSource source;

  public Script(String name, ScriptSource source) {
    this.name = name;
    this.source = source;
  }
  
  public boolean hasValidSource() {
    return source.isValidSource();
  }
  
  public String getSourceString() throws IOException {
    return source.getSource();
  }

  public String getName() {
    return name;
  }
  
  public boolean fillFile(File file) throws IOException {
    return source.fillFile(file);
  }

  public String toString() {
    return "Script: " + name + " (" + source + ")";
  }
  


}
