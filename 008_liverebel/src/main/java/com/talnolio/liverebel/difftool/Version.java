/*
 * Loads one application archive as a comparable version. It reads the archive's liverebel.xml and
 * type, then builds the path tree through Archive, which registers itself and every nested archive
 * here. For an EAR it also marks the module nodes. Resources are served from that tree, and close
 * releases every registered archive.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.input.DiffResource;
import com.talnolio.liverebel.diff.input.ResourceLoader;
import com.talnolio.liverebel.util.LiveApplicationUtil;
import com.talnolio.liverebel.util.LiveRebelXml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Version implements ResourceLoader {
  
  private static final Logger log = LoggerFactory.getLogger(Version.class);
  
  public final String type;
  
  public final Set<String> modules;
  
  public final LiveRebelXml xml;
  
  public final Tree paths = new Tree();
  public final Collection<Archive> archives = new ArrayList<Archive>();
  
  
  public Version(File file) {
    xml = LiveApplicationUtil.findLiveRebelXml(file);
    if (xml == null) {
      throw new ArchiveException("No liverebel.xml found.");
    }
    type = LiveApplicationUtil.findApplicationType(file).name();
    // The tree is filled here, so the module lookups below must come after it.
    new Archive(this, file);
    
    if ("EAR".equals(type)) {
      modules = LiveApplicationUtil.findEarModulePaths(file);
      log.debug("Found EAR modules: {}", modules);
      for (String module : modules) {
        Node node = paths.get(module);
        if (node != null) {
          node.module = true;
        } else {
          log.warn("Could not find module {}", module);
        }
      }
    } else {
      modules = null;
    }
  }
  
  public void add(Archive archive) {
    archives.add(archive);
  }
  
  public Collection<? extends DiffResource> getRoots() {
    return new Resource(paths.get(""), "").getChildren();
  }

  @Override
  public DiffResource getResource(String path) {
    Node node = paths.get(path);
    if (node == null) {
      log.trace("Resource not found: {}", path);
      return null;
    }
    log.trace("Found resource: {}", path);
    // The path is full, so stripping the owning archive's prefix gives the name inside that
    // archive: "WEB-INF/lib/core.jar/com/A.class" becomes "com/A.class".
    return new Resource(node, path.substring(node.archive.prefix.length()));
  }

  public void close() {
    for (Archive archive : archives) {
      archive.close();
    }
  }
}
