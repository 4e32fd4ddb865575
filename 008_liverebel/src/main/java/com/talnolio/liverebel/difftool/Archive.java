/*
 * Indexes a zip archive's entries into the version's shared path tree. It recurses into nested jar
 * or war entries that carry a liverebel.xml, copying each to a temp file and scanning it as its
 * own archive under a path prefix. Every tree node records the archive that owns it. After
 * iterating, the archive keeps an open ZipFile for reading entry contents and registers with its
 * Version, which closes it later.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.input.ResourceType;
import com.talnolio.liverebel.util.LiveApplicationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.zip.ZipEntryCallback;
import org.zeroturnaround.zip.ZipUtil;

public class Archive {
  
  private static final Logger log = LoggerFactory.getLogger(Archive.class);
  
  private static final String WEBINF_LIB_PREFIX = "WEB-INF/lib/";
  
  public final Version version;
  private final File file;
  public final String prefix;
  public final ZipFile zipFile;
  
  public final Set<String> paths = new HashSet<String>();
  
  public Archive(Version version, File file) {
    this(version, file, "");
  }
  
  public Archive(final Version version, File file, final String path) {
    this.version = version;
    this.file = file;
    // A non-empty path gets a trailing slash so that prefix plus relative path gives the full
    // path, e.g. "WEB-INF/lib/core.jar" becomes "WEB-INF/lib/core.jar/".
    this.prefix = "".equals(path) ? path : path+"/";
    
    // For a nested archive, the parent's callback added this node just before this constructor
    // ran, so the lookup finds it. For the top level, "" yields the tree root.
    final Node root = version.paths.get(path);
    
    ZipUtil.iterate(file, new ZipEntryCallback() {
      @Override
      public void process(InputStream is, ZipEntry entry) throws IOException {
        String name = entry.getName();
        if (name.endsWith("/")) {
          // The trailing slash is dropped so an explicit directory entry lands on the same node
          // that its files' paths imply.
          name = name.substring(0, name.length()-1);
        }
        
        // Determine type
        
        ResourceType type;
        if (entry.isDirectory()) {
          type = ResourceType.DIRECTORY;
        } else if (name.endsWith(".class")) {
          type = ResourceType.CLASS;
        } else if (name.endsWith(".jar") || name.endsWith(".war")) {
          type = ResourceType.ARCHIVE;
        } else {
          type = ResourceType.RESOURCE;
        }
        
        NestedArchive nested = null;
        String originalPath = null;
        if (type == ResourceType.ARCHIVE) {
          nested = scan(is, name);
          if (nested != null && nested.replacedPath != null) {
            originalPath = name;
            // In WEB-INF/lib, a managed jar is keyed by its application id so versions with
            // different file names line up. For id core, "WEB-INF/lib/foo-1.2.jar" becomes
            // "WEB-INF/lib/core.jar", and the zip name is kept in originalPath.
            name = nested.replacedPath;
          }
        }
        
        // Create node in tree
        
        Node node = root.add(name, Archive.this);
        node.type = type;
        
        if (nested == null) {
          // Only nested archives that carry a liverebel.xml stay managed; every other entry, plain
          // jars included, is marked unmanaged.
          node.managed = false;
        } else {
          node.originalPath = originalPath;
          // This must follow root.add, because the nested constructor looks up its own node by
          // this prefixed name.
          new Archive(version, nested.file, Archive.this.prefix + name);
        }
      }
    });
    
    log.debug("Found {} entries from {}", root.size(), file);
    
    try {
      this.zipFile = new ZipFile(file);
    } catch (IOException e) {
      throw new RuntimeException("Could not read "+file);
    }
    
    this.version.add(this);
  }
  
  private static class NestedArchive {
    public final File file;
    public final String replacedPath;
    public NestedArchive(File file, String replacedPath) {
      this.file = file;
      this.replacedPath = replacedPath;
    }
  }
  
  private NestedArchive scan(InputStream in, String path) {
    
    // Create temporary file and check whether it's managed:
    
    File temp = null;
    OutputStream out = null;
    boolean managed = false;
    try {
      temp = File.createTempFile("archive", "." + FilenameUtils.getExtension(path));
      out = new FileOutputStream(temp);
      IOUtils.copy(in, out);
      byte[] xml = LiveApplicationUtil.findLiveRebelXmlContents(temp);
      managed = (xml != null);
      log.trace("Archive {} is amanged: {}", path, managed);
    } catch (IOException e) {
      throw new RuntimeException("Could not write a temp file:", e);
    } finally {
      IOUtils.closeQuietly(out);
      // The temp copy is kept only for a managed archive, which the nested Archive reads and
      // deletes on close.
      if (!managed) {
        // Not needed any more.
        FileUtils.deleteQuietly(temp);
      }
    }
    
    if (!managed) {
      // Not nested archive
      return null;
    }
    
    String replacedPath = null;
    if (path.startsWith(WEBINF_LIB_PREFIX)) {
      String appId = null;
      // Any failure reading the application id leaves appId null, so the jar keeps its original
      // path.
      try {
        appId = LiveApplicationUtil.findLiveRebelXml(temp).getApplicationId();
      } catch (Exception ignore) {
      }
      if (appId != null) {
        log.debug("Replacing {} with {}", path.substring(WEBINF_LIB_PREFIX.length()), appId);
        replacedPath = WEBINF_LIB_PREFIX + appId + ".jar";
      }
    }
    
    return new NestedArchive(temp, replacedPath);
  }
  
  public void close() {
    log.trace("Closing {}", file);
    try {
      zipFile.close();
    } catch (IOException e) {
      log.error("Could not close "+file, e);
    }
    
    // Only nested archives have a prefix, and their files are the temp copies made by scan; the
    // top-level input is left alone.
    if (prefix.length() > 0) { // There were temp files
      log.debug("Deleting {}", file);
      FileUtils.deleteQuietly(file);
    }
  }
}
