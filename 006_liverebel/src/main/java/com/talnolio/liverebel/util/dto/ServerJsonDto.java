/*
 * Snapshot of one server: identity, type, parent, connection and capability flags, and its virtual
 * hosts, all set once by the constructor.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class ServerJsonDto extends BaseJsonDto {

  public final String         name;
  public final String         type;
  public final boolean        isConnected;
  public final boolean        isHotpatchEnabled;
  public final String         parent;
  public final String         defaultVirtualHostName;
  public final List<String>   virtualHostNames;
  public final boolean        isProxy;
  public final boolean        isUpdateRequired;
  public final boolean        isDeploySupported;

  /**
   * Arguments are positional and several are adjacent booleans, so order matters: connected comes
   * before parentId, and parentId is stored in the field named parent.
   */
  public ServerJsonDto(String id, String name, String type, boolean connected, String parentId, boolean isHotpatchEnabled, String defaultVirtualHostName, List<String> virtualHostNames, boolean isProxy, boolean isUpdateRequired, boolean isDeploySupported) {
    super(id);
    this.name = name;
    this.type = type;
    this.isConnected = connected;
    this.parent = parentId;
    this.isHotpatchEnabled = isHotpatchEnabled;
    // A null list becomes empty; otherwise the field is a read-only view, so later changes to the
    // caller's list still show through.
    this.virtualHostNames = null == virtualHostNames ? Collections.<String>emptyList() : Collections.unmodifiableList(virtualHostNames);
    this.defaultVirtualHostName = defaultVirtualHostName;
    this.isProxy = isProxy;
    this.isUpdateRequired = isUpdateRequired;
    this.isDeploySupported = isDeploySupported;
  }

}
