/*
 * Describes one server for JSON output: its name, type, parent id, connection state, default and
 * other virtual host names, and flags for proxy, required update, deploy support and routing.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class ServerJsonDto extends BaseJsonDto {

  public final String name;
  public final String type;
  public final boolean isConnected;
  public final String parent;
  public final String defaultVirtualHostName;
  public final List<String> virtualHostNames;
  public final boolean isProxy;
  public final boolean isUpdateRequired;
  public final boolean isDeploySupported;
  public final boolean isRoutingAvailable;

  public ServerJsonDto(String id, String name, String type, boolean connected, String parentId,
      String defaultVirtualHostName, List<String> virtualHostNames, boolean isProxy, boolean isUpdateRequired,
      boolean isDeploySupported, boolean isRoutingAvailable) {
    super(id);
    this.name = name;
    this.type = type;
    this.isConnected = connected;
    // The parentId argument is stored under the field name parent.
    this.parent = parentId;
    // A null virtual host list becomes an empty list; otherwise the field is a read-only view of
    // the caller's list.
    this.virtualHostNames = null == virtualHostNames ? Collections.<String> emptyList() : Collections
      .unmodifiableList(virtualHostNames);
    this.defaultVirtualHostName = defaultVirtualHostName;
    this.isProxy = isProxy;
    this.isUpdateRequired = isUpdateRequired;
    this.isDeploySupported = isDeploySupported;
    this.isRoutingAvailable = isRoutingAvailable;
  }
}
