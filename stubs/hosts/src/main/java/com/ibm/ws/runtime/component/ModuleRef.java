/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.runtime.component;

import java.io.File;

/** A module of an installed application: its archive in the installed application folder. */
public class ModuleRef {
  private final File moduleFile;

  public ModuleRef(File moduleFile) {
    this.moduleFile = moduleFile;
  }

  public File getModuleFile() {
    return moduleFile;
  }
}
