/*
 * Bundles the deployments, schemas, servers, applications and server groups into one object; it
 * implements JsonDto directly instead of extending BaseJsonDto, so it has no id field.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class StateJsonDto implements JsonDto {

  public final List<DeploymentJsonDto> deployments;
  public final List<SchemaJsonDto> schemas;
  public final List<ServerJsonDto> servers;
  public final List<ApplicationJsonDto> applications;
  public final List<ServerGroupJsonDto> serverGroups;

  public StateJsonDto(List<DeploymentJsonDto> deployments, List<SchemaJsonDto> schemas, List<ServerJsonDto> servers,
      List<ApplicationJsonDto> applications, List<ServerGroupJsonDto> serverGroups) {
    // Each list gets the same null handling: null gives an empty list and anything else gives a
    // read-only view, so readers never need null checks.
    this.deployments = null == deployments ? Collections.<DeploymentJsonDto>emptyList() : Collections.unmodifiableList(deployments);
    this.schemas = null == schemas ? Collections.<SchemaJsonDto>emptyList() : Collections.unmodifiableList(schemas);
    this.servers = null == servers ? Collections.<ServerJsonDto>emptyList() : Collections.unmodifiableList(servers);
    this.applications = null == applications ? Collections.<ApplicationJsonDto>emptyList() : Collections.unmodifiableList(applications);
    this.serverGroups = null == serverGroups ? Collections.<ServerGroupJsonDto>emptyList() : Collections.unmodifiableList(serverGroups);
  }

  /**
   * Every instance reports the same fixed id, because the class keeps no id of its own.
   */
  public String getId() {
    return "STATE_OBJECT";
  }

}
