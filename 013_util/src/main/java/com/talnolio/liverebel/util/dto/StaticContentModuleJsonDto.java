/*
 * Describes the static content module, always with the same module id, name and type, plus a path
 * and the ids of the servers holding it.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class StaticContentModuleJsonDto extends ModuleJsonDto {

  public final String path;

  public final List<String> servers;

  private static final String MODULE_ID = "staticcontent";
  private static final String MODULE_NAME = "static content";

  public StaticContentModuleJsonDto() {
    super(MODULE_ID, MODULE_NAME, ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE);
    this.path = null;
    this.servers = Collections.emptyList();
  }

  public StaticContentModuleJsonDto(String path, List<String> staticContentServerIds) {
    super(MODULE_ID, MODULE_NAME, ModuleJsonDto.ModuleType.STATIC_CONTENT_MODULE);
    this.path = path;
    // Unlike the no-argument constructor, a null id list is not replaced here, and
    // Collections.unmodifiableList throws NullPointerException for it.
    this.servers = Collections.unmodifiableList(staticContentServerIds);
  }
}
