/*
 * Bundles the lists of deployments, schemas, servers, applications and server groups into one JSON
 * object. Each null list is replaced with an empty one and every other list is wrapped read-only.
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

  public StateJsonDto(List<DeploymentJsonDto> deployments,
                      List<SchemaJsonDto> schemas, List<ServerJsonDto> servers,
                      List<ApplicationJsonDto> applications, List<ServerGroupJsonDto> serverGroups) {
    this.deployments = null == deployments ? Collections.<DeploymentJsonDto>emptyList() : Collections
        .unmodifiableList(deployments);
    this.schemas = null == schemas ? Collections.<SchemaJsonDto>emptyList() : Collections.unmodifiableList(schemas);
    this.servers = null == servers ? Collections.<ServerJsonDto>emptyList() : Collections.unmodifiableList(servers);
    this.applications = null == applications ? Collections.<ApplicationJsonDto>emptyList() : Collections
        .unmodifiableList(applications);
    this.serverGroups = null == serverGroups ? Collections.<ServerGroupJsonDto>emptyList() : Collections
        .unmodifiableList(serverGroups);
  }

  /**
   * Every instance reports the same fixed id, since this class carries no id field of its own, so
   * two state objects cannot be told apart by id.
   */
  @Override
  public String getId() {
    return "STATE_OBJECT";
  }

}
