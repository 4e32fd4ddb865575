/*
 * Describes one application within a deployment: its version, the servers it runs on, its type,
 * application id, virtual hosts and context path, with the id handed to BaseJsonDto.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class DeploymentApplicationJsonDto extends BaseJsonDto {
  
  public final VersionJsonDto version;
  public final List<ServerJsonDto> servers;
  public final String type;
  public final String appId;
  public final Set<String> virtualHosts;
  public final String contextPath;
  
  public DeploymentApplicationJsonDto(String id, VersionJsonDto version, List<ServerJsonDto> servers, String type, String appId, Set<String> virtualHosts, String contextPath) {
    super(id);
    this.version = version;
    // A null list becomes empty, else a read-only view, so servers is never null.
    this.servers = null == servers ? Collections.<ServerJsonDto>emptyList() : Collections.unmodifiableList(servers);
    this.type = type;
    this.appId = appId;
    this.virtualHosts = virtualHosts;
    this.contextPath = contextPath;
  }
}
