/*
 * Root of a version's path tree; the empty path names the root itself.
 */
package com.talnolio.liverebel.difftool;

public class Tree {

  private final Node root = new Node();

  public Node get(String path) {
    if ("".equals(path)) {
      return root;
    }
    return root.get(path);
  }
}
