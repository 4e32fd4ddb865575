/*
 * Holds a server's id, name, type, parent and virtual host names, plus flags for connection, proxy
 * role, required update and deploy support. All fields are final.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class ServerJsonDto extends BaseJsonDto {

  final public String name;
  final public String type;
  final public boolean isConnected;
  final public String parent;
  final public String defaultVirtualHostName;
  final public List<String> virtualHostNames;
  final public boolean isProxy;
  final public boolean isUpdateRequired;
  final public boolean isDeploySupported;

  public ServerJsonDto(String id, String name, String type, boolean isConnected, String parent, String defaultVirtualHostName, List<String> virtualHostNames, boolean isProxy, boolean isUpdateRequired, boolean isDeploySupported) {
    super(id);
    this.name         = name;
    this.type         = type;
    this.isConnected  = isConnected;
    this.parent       = parent;
    // A null virtualHostNames gives an empty list; otherwise the field is a read-only view of the
    // caller's list. Either way the field is never null.
    this.virtualHostNames = (null == virtualHostNames) ? Collections.<String>emptyList() : Collections.unmodifiableList(virtualHostNames);
    this.defaultVirtualHostName = defaultVirtualHostName;
    this.isProxy = isProxy;
    this.isUpdateRequired = isUpdateRequired;
    this.isDeploySupported = isDeploySupported;
  }
}
