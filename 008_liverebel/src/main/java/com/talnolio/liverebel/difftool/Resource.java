/*
 * Presents one path-tree node to the diff engine, with a path relative to the archive that owns
 * the node. Type and flags come from the node, while size, CRC and contents are read from that
 * archive's open ZipFile. The archive therefore has to stay open while its resources are in use.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.input.DiffResource;
import com.talnolio.liverebel.diff.input.ResourceType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Resource implements DiffResource {
  private static final Logger log = LoggerFactory.getLogger(Resource.class);
  
  private final Archive archive;
  private final String path;
  private final Node node;
  
  private volatile ZipEntry entry;
  
  public Resource(Node node, String path) {
    this.archive = node.archive;
    this.path = path;
    this.node = node;
  }
  
  @Override
  public String getFullPath() {
    return archive.prefix + path;
  }

  @Override
  public ResourceType getType() {
    return node.type;
  }
  
  @Override
  public boolean isModule() {
    return node.module;
  }
  
  @Override
  public boolean isManaged() {
    return node.managed;
  }

  private ZipEntry getEntry() {
    // A WEB-INF/lib jar renamed to its application id is still stored in the zip under its
    // original name.
    String path = (node.originalPath != null ? node.originalPath : this.path);
    if (entry == null) {
      // The entry is looked up once and then cached.
      entry = archive.zipFile.getEntry(path); 
    }
    if (entry == null) {
      throw new RuntimeException("No entry found for "+getFullPath()+" ("+archive.prefix+", "+path+")");
    }
    return entry;
  }
  
  @Override
  public long getSize() {
    return getEntry().getSize();
  }

  @Override
  public long getCrc() {
    return getEntry().getCrc();
  }
  
  private InputStream getInputStream() throws IOException {
    if (node.type == ResourceType.DIRECTORY) {
      throw new RuntimeException("Cannot open stream for directory "+getFullPath());
    }
    return archive.zipFile.getInputStream(getEntry());
  }

  @Override
  public Collection<? extends DiffResource> getChildren() {
    Map<String, Node> children = node.children;
    // A leaf yields null rather than an empty list.
    if (children.isEmpty()) {
      return null;
    }
    
    // Children of an archive node belong to the nested archive, so their paths restart. Under
    // "WEB-INF/lib/core.jar" a child's path is "META-INF", and its full path becomes
    // "WEB-INF/lib/core.jar/META-INF".
    String prefix = ("".equals(path) || node.type == ResourceType.ARCHIVE ? "" : path+"/");
    List<Resource> result = new ArrayList<Resource>();
    for (Map.Entry<String, Node> e : children.entrySet()) {
      result.add(new Resource(e.getValue(), prefix+e.getKey()));
    }
    return result;
  }

  @Override
  public byte[] getContent() {
    InputStream is = null;
    try {
      is = getInputStream();
      return IOUtils.toByteArray(is);
    } catch (IOException e) {
      throw new RuntimeException("Could not read '"+path+"':", e);
    } finally {
      IOUtils.closeQuietly(is);
    }
  }
  
  @Override
  public boolean contentEquals(DiffResource resource) {
    // The other resource must also be a Resource from this tool; both streams are compared byte by
    // byte and closed afterwards.
    Resource other = (Resource) resource;
    InputStream is1 = null;
    InputStream is2 = null;
    try {
      is1 = getInputStream();
      is2 = other.getInputStream();
      log.trace("Comparing contents of {}", getFullPath());
      return IOUtils.contentEquals(is1, is2);
    } catch (IOException e) {
      throw new RuntimeException(String.format("Could not compare resource %s:", path), e);
    } finally {
      IOUtils.closeQuietly(is1);
      IOUtils.closeQuietly(is2);
    }
  }
}
