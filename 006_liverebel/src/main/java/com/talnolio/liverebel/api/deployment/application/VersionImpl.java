/*
 * Immutable application version: an id plus its modules. The DTO constructor turns each module DTO
 * into a module object according to its type, casting the DTO to the matching subclass. Database
 * modules come from their DTO alone, while static content modules also receive the subset of the
 * given servers whose type is FILE. Module DTOs of any other type are dropped.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.DatabaseModuleJsonDto;
import com.talnolio.liverebel.util.dto.ModuleJsonDto;
import com.talnolio.liverebel.util.dto.StaticContentModuleJsonDto;
import com.talnolio.liverebel.util.dto.VersionJsonDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Class representing one application version. Contains information about modules of this version.
 */
final class VersionImpl implements Version {

    private final String id;
    private final List<Module> modules;

    public VersionImpl(String id, List<Module> modules) {
        this.id = id;
        // Wrapped rather than copied; a null list throws NullPointerException.
        this.modules = Collections.unmodifiableList(modules);
    }

    /**
     * Internal constructor
     * 
     * @param dto version dto deserialized from json
     * @param servers version related list of servers
     */
    public VersionImpl(VersionJsonDto dto, Collection<Server> servers) {
        this.id = dto.versionId;
        // A missing module list gives an empty immutable list, so getModules never returns null
        // from this constructor.
        if (dto.modules != null) {
            List<Module> appModules = new ArrayList<Module>(dto.modules.size());
            for (ModuleJsonDto moduleJsonDto : dto.modules) {
                if (moduleJsonDto.type == ModuleJsonDto.ModuleType.DATABASE_MODULE) {
                    DatabaseModuleJsonDto dbModuleJsonDto = (DatabaseModuleJsonDto)moduleJsonDto;
                    appModules.add(new DatabaseModuleImpl(dbModuleJsonDto));
                } else if (moduleJsonDto.type == ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE) {
                    StaticContentModuleJsonDto staticContentModuleJsonDto = (StaticContentModuleJsonDto)moduleJsonDto;
                    // static content goes to the file servers only
                    List<Server> staticModuleServers = new ArrayList<Server>();
                    // The filter runs once per static content module, so each one gets its own
                    // list; a null servers collection throws here.
                    for (Server server : servers) {
                        if ("FILE".equals(server.getType())) {
                            staticModuleServers.add(server);
                        }
                    }
                    appModules.add(new StaticContentModuleImpl(staticContentModuleJsonDto, staticModuleServers));
                }
            }
            this.modules = Collections.unmodifiableList(appModules);
        } else {
            this.modules = Collections.emptyList();
        }
    }

    @Override
    public String getVersionId() {
        return id;
    }

    @Override
    public List<Module> getModules() {
        return modules;
    }
}
