/*
 * Application version value made of an id and an unmodifiable module list, built directly or
 * converted from a version DTO. The converting constructor maps each module DTO by its type, and
 * static content modules get only the servers whose type string equals "FILE".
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

final class VersionImpl implements Version {

  private final String id;
  private final List<Module> modules;

  /**
   * The list is wrapped, not copied; a null list makes unmodifiableList throw
   * NullPointerException.
   */
  public VersionImpl(String id, List<Module> modules) {
    this.id = id;
    this.modules = Collections.unmodifiableList(modules);
  }

  /**
   * Converts {@link VersionJsonDto} to {@link VersionImpl}
   */
  public VersionImpl(VersionJsonDto dto, Collection<Server> servers) {
    this.id = dto.versionId;
    // A null module list yields an empty list; modules whose type is neither database nor static
    // content are skipped without error.
    if (dto.modules != null) {
      List<Module> appModules = new ArrayList<Module>(dto.modules.size());
      for (ModuleJsonDto moduleJsonDto : dto.modules) {
        if (moduleJsonDto.type == ModuleJsonDto.ModuleType.DATABASE_MODULE) {
          DatabaseModuleJsonDto dbModuleJsonDto = (DatabaseModuleJsonDto) moduleJsonDto;
          appModules.add(new DatabaseModuleImpl(dbModuleJsonDto));
        } else if (moduleJsonDto.type == ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE) {
              StaticContentModuleJsonDto staticContentModuleJsonDto = (StaticContentModuleJsonDto) moduleJsonDto;
              List<Server> staticModuleServers=new ArrayList<Server>();
              // The filtered list is rebuilt for each static module; servers must be non-null here
              // or the loop throws NullPointerException.
              for (Server server : servers) {
                  if("FILE".equals(server.getType())){
                      staticModuleServers.add(server);
                  }
              }
          appModules.add(new StaticContentModuleImpl(staticContentModuleJsonDto,staticModuleServers));
        }
      }
      this.modules = Collections.unmodifiableList(appModules);
    } else {
      this.modules = Collections.emptyList();
    }
  }


  public String getVersionId() {
    return id;
  }

  public List<Module> getModules() {
    return modules;
  }
}
