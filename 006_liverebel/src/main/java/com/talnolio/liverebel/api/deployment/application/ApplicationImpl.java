/*
 * Holds an immutable snapshot of one application, built either from explicit values or from a REST
 * JSON DTO. The DTO constructor converts the server DTOs first and then hands that server list to
 * VersionImpl, which picks out the FILE servers for static content modules, so servers must be
 * assigned before version. Module lookups do not keep their own fields; they scan the version's
 * module list by type on each call.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.LiveApplicationUtil;
import com.talnolio.liverebel.util.dto.DeploymentApplicationJsonDto;
import com.talnolio.liverebel.util.dto.ModuleJsonDto;
import com.talnolio.liverebel.util.dto.ServerJsonDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class representing one application with same structure installed on servers.
 * It can be built from its values directly or from a REST JSON DTO.
 */
final class ApplicationImpl implements Application {

    private final String id;
    private final Version version;
    private final LiveApplicationUtil.ApplicationType type;
    private final List<Server> servers;
    private final String path;
    private final String virtualHostName;
    private final String destFileName;

    public ApplicationImpl(String id, Version version, LiveApplicationUtil.ApplicationType type, List<Server> servers, String path, String virtualHostName,
                           String destFileName) {
        this.id = id;
        this.version = version;
        this.type = type;
        // The list is wrapped, not copied, so later changes to the caller's list still show
        // through, and a null list throws NullPointerException here.
        this.servers = Collections.unmodifiableList(servers); // read-only view
        this.path = path;
        this.virtualHostName = virtualHostName;
        this.destFileName = destFileName;
    }

    @Override
    public String toString() {
        // destFileName and virtualHostName are not part of this text.
        return String.format("ApplicationImpl [id=%s, version=%s, type=%s, servers=%s, path=%s]", id, version, type, servers, path);
    }

    /**
     * Constructor for creating new Application from REST JSON DTO.
     * 
     * @param dto REST JSON DTO
     */
    public ApplicationImpl(DeploymentApplicationJsonDto dto) {
        this.id = dto.appId;
        // Enum valueOf throws IllegalArgumentException when the DTO type matches no
        // ApplicationType constant, and NullPointerException when it is null.
        this.type = LiveApplicationUtil.ApplicationType.valueOf(dto.type);
        if (dto.servers != null) {
            List<Server> applicationServers = new ArrayList<Server>(dto.servers.size());
            for (ServerJsonDto serverJsonDto : dto.servers) {
                applicationServers.add(new ServerImpl(serverJsonDto));
            }
            this.servers = Collections.unmodifiableList(applicationServers);
        } else {
            // A missing server list becomes an empty immutable list, so getServers never returns
            // null on this path.
            this.servers = Collections.emptyList();
        }
        // Must run after servers is assigned, because VersionImpl filters this list for static
        // content servers.
        this.version = new VersionImpl(dto.version, servers);
        this.path = dto.contextPath;
        // A missing or empty virtual host collection gives null; otherwise the first host name in
        // the collection is stored.
        this.virtualHostName = dto.virtualHosts != null && !dto.virtualHosts.isEmpty() ? dto.virtualHosts.iterator().next() : null;
        this.destFileName = dto.destFileName;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public LiveApplicationUtil.ApplicationType getType() {
        return type;
    }

    @Override
    public List<Server> getServers() {
        return servers;
    }

    @Override
    public DatabaseModule getDatabaseModule() {
        // Returns the first module whose type is DATABASE_MODULE, or null when there is no
        // version, no module list or no such module; the cast relies on modules of that type
        // implementing DatabaseModule.
        if (version != null && version.getModules() != null) {
            for (Module module : version.getModules()) {
                if (module.getType() == ModuleJsonDto.ModuleType.DATABASE_MODULE) {
                    return (DatabaseModule)module;
                }
            }
        }
        return null;
    }

    @Override
    public StaticContentModule getStaticContentModule() {
        // Same scan as getDatabaseModule, matching STATIC_CONTENT_MODULE instead.
        if (version != null && version.getModules() != null) {
            for (Module module : version.getModules()) {
                if (module.getType() == ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE) {
                    return (StaticContentModule)module;
                }
            }
        }
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getDestFileName() {
        return destFileName;
    }

    @Override
    public String getVirtualHostName() {
        return virtualHostName;
    }
}
