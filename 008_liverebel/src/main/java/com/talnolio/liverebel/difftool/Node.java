/*
 * A node in the path tree that Archive fills. Each child is keyed by one path segment, kept in
 * insertion order, and carries its owning archive plus the type, module and managed flags that
 * Resource reads.
 */
package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.diff.input.ResourceType;

import java.util.LinkedHashMap;
import java.util.Map;

public class Node {
  
  private static final String PATH_SEPARATOR = "/";
  
  final Map<String, Node> children = new LinkedHashMap<String, Node>();
  
  public Archive archive;
  public ResourceType type = ResourceType.DIRECTORY;
  public boolean module = false;
  public boolean managed = true;
  public String originalPath;
  
  public Node add(String path, Archive archive) {
    // Splits on the first slash and recurses, creating missing nodes along the way: "a/b/C.class"
    // adds a, then b, then C.class. An existing node is reused and keeps its first archive.
    int pos = path.indexOf(PATH_SEPARATOR);
    if (pos == -1) {
      return addChild(path, archive);
    }
    return addChild(path.substring(0, pos), archive).add(path.substring(pos+1), archive);
  }
  
  private Node addChild(String name, Archive archive) {
    Node result = children.get(name);
    if (result == null) {
      result = new Node();
      result.archive = archive;
      children.put(name, result);
    }
    return result;
  }
  
  public int size() {
    // Counts this node too, so a root with three leaves gives 4.
    int result = 1;
    for (Node child : children.values()) {
      result += child.size();
    }
    return result;
  }
  
  public Node get(String path) {
    // Returns null as soon as any segment is missing.
    int pos = path.indexOf(PATH_SEPARATOR);
    if (pos == -1) {
      return children.get(path);
    }
    String name = path.substring(0, pos);
    Node child = children.get(name);
    if (child == null) {
      return null;
    }
    return child.get(path.substring(pos+1));
  }
}
