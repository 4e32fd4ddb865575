/*
 * Immutable snapshot of an application within a deployment, built either from explicit values or
 * from a DeploymentApplicationJsonDto. The DTO constructor converts each server DTO to a
 * ServerImpl, then hands that server list to the VersionImpl it builds. Module lookups scan the
 * version's modules and return the first of the requested type.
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
 * Default immutable implementation of {@link Application}
 */
final class ApplicationImpl implements Application {

	private final String id;

	private final Version version;

	private final LiveApplicationUtil.ApplicationType type;

	private final List<Server> servers;
	
	private final String path;
	
	private final String virtualHostName;
	
	private final String destFileName;

	public ApplicationImpl(String id, Version version, LiveApplicationUtil.ApplicationType type, List<Server> servers, String path, String virtualHostName, String destFileName) {
		this.id = id;
		this.version = version;
		this.type = type;
		// The servers list must not be null, since unmodifiableList rejects it; the wrapper is a
		// read-only view, so later changes to the caller's list still show through.
		this.servers = Collections.unmodifiableList(servers);
		this.path = path;
		this.virtualHostName = virtualHostName;
		this.destFileName = destFileName;
	}

	@Override
	public String toString() {
		// The virtual host and destination file name are left out of this text.
		return String.format("ApplicationImpl [id=%s, version=%s, type=%s, servers=%s, path=%s]", id, version, type, servers, path);
	}

	public ApplicationImpl(DeploymentApplicationJsonDto dto) {
		id = dto.appId;
		// valueOf needs the exact name of an ApplicationType constant; any other string, or null,
		// throws.
		type = LiveApplicationUtil.ApplicationType.valueOf(dto.type);
		if (dto.servers != null) {
			List<Server> applicationServers = new ArrayList<Server>(dto.servers.size());
			for (ServerJsonDto serverJsonDto : dto.servers) {
				applicationServers.add(new ServerImpl(serverJsonDto));
			}
			servers = Collections.unmodifiableList(applicationServers);
		} else {
			servers = Collections.emptyList();
		}
		// Must follow the server assignment, since the version receives the finished server list.
		version = new VersionImpl(dto.version, servers);
		path = dto.contextPath;
		// The first host of the collection is stored, so the hosts "a" and "b" give "a". A missing
		// or empty collection gives null.
		virtualHostName = (dto.virtualHosts != null && !dto.virtualHosts.isEmpty()) ? dto.virtualHosts.iterator().next() : null;
		destFileName = dto.destFileName;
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
		// Returns the first database module, or null when there is no version, no module list or
		// no module of that type; the cast relies on that type being carried by DatabaseModule
		// objects.
		if (version != null && version.getModules() != null) {
			for (Module module : version.getModules()) {
				if (module.getType() == ModuleJsonDto.ModuleType.DATABASE_MODULE) {
					return (DatabaseModule) module;
				}
			}
		}
		return null;
	}

	@Override
	public StaticContentModule getStaticContentModule() {
		if (version != null && version.getModules() != null) {
			for (Module module : version.getModules()) {
				if (module.getType() == ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE) {
					return (StaticContentModule) module;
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
