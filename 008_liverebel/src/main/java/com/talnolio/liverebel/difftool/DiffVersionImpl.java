/*
 * Adapts a Version to the diff engine's DiffVersion input. Resources come from the version's path
 * tree, and class lookups go through a DiffClasses built by DiffClassesFactory with the version as
 * resource loader.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.DiffClassesFactory;
import com.talnolio.liverebel.diff.input.DiffClass;
import com.talnolio.liverebel.diff.input.DiffClasses;
import com.talnolio.liverebel.diff.input.DiffResource;
import com.talnolio.liverebel.diff.input.DiffVersion;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class DiffVersionImpl implements DiffVersion {

  private final Version version;
  
  private final DiffClasses classes;
  
  public DiffVersionImpl(File archive) throws IOException {
    // Throws ArchiveException when the archive has no liverebel.xml, and Main skips such files.
    version = new Version(archive);
    classes = DiffClassesFactory.getClasses(version, version.type, version.modules, version.xml.getVersionId());
  }

  @Override
  public Collection<? extends DiffResource> getRoots() {
    return version.getRoots();
  }

  @Override
  public DiffResource getResource(String path) {
    return version.getResource(path);
  }

  @Override
  public DiffClass getClass(String path) {
    return classes.getClass(path);
  }

  public void close() {
    version.close();
  }
  
  @Override
  public String toString() {
    // Shows as application id and version id in report lines.
    return String.format("%s %s", version.xml.getApplicationId(), version.xml.getVersionId());
  }
  
}
