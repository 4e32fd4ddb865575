/*
 * A named group of servers whose children are groups too, forming a tree.
 */
package com.talnolio.liverebel.api;

import java.util.List;

public interface ServerGroup {
  Long getId();

  String getName();

  String getDescription();

  List<ServerInfo> getServers();

  List<ServerGroup> getChildren();
}
