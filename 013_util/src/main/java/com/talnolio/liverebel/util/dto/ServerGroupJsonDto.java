/*
 * Describes a server group as a node in a tree: its name, description, parent and level, the
 * selected and total counts, its child groups, and whether deploy, update and undeploy are
 * allowed.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class ServerGroupJsonDto extends BaseJsonDto {

  public final String name;
  public final String description;
  public final String parent;
  public final String level;
  public final int selectedCount;
  public final int totalCount;
  public final List<ServerGroupJsonDto> children;
  public final boolean deployAllowed;
  public final boolean updateAllowed;
  public final boolean undeployAllowed;

  public ServerGroupJsonDto(String id, String name,
                            String description, String parent,
                            String level, int selectedCount,
                            int totalCount, List<ServerGroupJsonDto> children,
                            boolean deployAllowed, boolean updateAllowed,
                            boolean undeployAllowed) {
    super(id);
    this.name = name;
    this.description = description;
    this.parent = parent;
    this.level = level;
    this.selectedCount = selectedCount;
    this.totalCount = totalCount;
    // A null children list becomes an empty list, otherwise the caller's list is wrapped
    // read-only, so leaf groups expose an empty list rather than null.
    this.children = null == children ? Collections.<ServerGroupJsonDto>emptyList() : Collections.unmodifiableList(children);
    this.deployAllowed = deployAllowed;
    this.updateAllowed = updateAllowed;
    this.undeployAllowed = undeployAllowed;
  }


}
