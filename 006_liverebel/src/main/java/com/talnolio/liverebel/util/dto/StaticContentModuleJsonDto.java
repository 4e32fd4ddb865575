/*
 * Static content module with a fixed id, name and type; instances differ only in their path and in
 * their list of server ids.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class StaticContentModuleJsonDto extends ModuleJsonDto {

  private static final String MODULE_ID           = "staticcontent";
  private static final String MODULE_NAME         = "static content";

  public final String         path;
  public final List<String>   servers;

  public StaticContentModuleJsonDto() {
    super(MODULE_ID, MODULE_NAME, ModuleType.STATIC_CONTENT_MODULE);
    // With no argument the path stays null.
    this.path = null;
    this.servers = Collections.emptyList();
  }

  public StaticContentModuleJsonDto(String path) {
    super(MODULE_ID, MODULE_NAME, ModuleType.STATIC_CONTENT_MODULE);
    this.path = path;
    this.servers = Collections.emptyList();
  }

  public StaticContentModuleJsonDto(String contextPath, List<String> staticContentServerIds) {
    super(MODULE_ID, MODULE_NAME, ModuleType.STATIC_CONTENT_MODULE);
    this.path = contextPath;
    // Unlike the other list-taking constructors, this one does not map null to an empty list:
    // Collections.unmodifiableList throws NullPointerException for null.
    this.servers = Collections.unmodifiableList(staticContentServerIds);
  }

}
