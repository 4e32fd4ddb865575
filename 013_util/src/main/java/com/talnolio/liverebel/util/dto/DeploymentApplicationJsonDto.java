/*
 * One application placed in a deployment: its version, target servers, type, owning application
 * id, virtual hosts, context path, destination file name and standalone flag.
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
    /**
     * destFileName and standalone are not final, so they can be changed after construction.
     */
    public String destFileName;
    public boolean standalone;

    public DeploymentApplicationJsonDto(
            String id,
            VersionJsonDto version,
            List<ServerJsonDto> servers,
            String type,
            boolean standalone,
            String appId,
            Set<String> virtualHosts,
            String contextPath,
            String destFileName) {
        super(id);
        this.version = version;
        // Null servers become an empty list, otherwise a read-only view of the caller's list.
        // virtualHosts is kept exactly as passed and may be null.
        this.servers = null == servers ? Collections.<ServerJsonDto>emptyList() : Collections.unmodifiableList(servers);
        this.type = type;
        this.standalone = standalone;
        this.appId = appId;
        this.virtualHosts = virtualHosts;
        this.contextPath = contextPath;
        this.destFileName = destFileName;
    }
}
