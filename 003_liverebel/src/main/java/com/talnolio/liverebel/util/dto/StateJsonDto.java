/*
 * Bundles the lists of deployments, schemas, servers, applications and server groups into one
 * state object. None of the five list fields is ever null. getId always returns the same constant
 * string, whatever the content.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class StateJsonDto implements JsonDto {

  final public List<DeploymentJsonDto>  deployments;
  final public List<SchemaJsonDto>      schemas;
  final public List<ServerJsonDto>      servers;
  final public List<ApplicationJsonDto> applications;
  final public List<ServerGroupJsonDto> serverGroups;

  public StateJsonDto(List<DeploymentJsonDto>  deployments, List<SchemaJsonDto> schemas, List<ServerJsonDto> servers, List<ApplicationJsonDto> applications, List<ServerGroupJsonDto> serverGroups) {
    // Each null argument becomes an empty list, and each non-null one becomes a read-only view of
    // the caller's list.
    this.deployments  = (null == deployments)  ? Collections.<DeploymentJsonDto>emptyList()  : Collections.unmodifiableList(deployments);
    this.schemas      = (null == schemas)      ? Collections.<SchemaJsonDto>emptyList()      : Collections.unmodifiableList(schemas);
    this.servers      = (null == servers)      ? Collections.<ServerJsonDto>emptyList()      : Collections.unmodifiableList(servers);
    this.applications = (null == applications) ? Collections.<ApplicationJsonDto>emptyList() : Collections.unmodifiableList(applications);
    this.serverGroups = (null == serverGroups) ? Collections.<ServerGroupJsonDto>emptyList() : Collections.unmodifiableList(serverGroups);
  }

  public String getId() {
    // Because the id is a constant, any two state objects report the same id.
    return "STATE_OBJECT";  
  }

}
