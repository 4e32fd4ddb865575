/*
 * Describes the static content module, with its id and name fixed to "staticcontent" and "static
 * content", an optional path and a list of server ids.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class StaticContentModuleJsonDto extends ModuleJsonDto {

  private static final String MODULE_ID = "staticcontent";

  private static final String MODULE_NAME = "static content";

  final public String path;
  public final List<String> servers;

  public StaticContentModuleJsonDto() {
    super(MODULE_ID, MODULE_NAME, ModuleType.STATIC_CONTENT_MODULE);
    this.path = null;
    this.servers = Collections.emptyList();
  }

  public StaticContentModuleJsonDto(String path) {
    super(MODULE_ID, MODULE_NAME, ModuleType.STATIC_CONTENT_MODULE);
    this.path = path;
    this.servers = Collections.emptyList();

  }

  /**
   * Unlike the other two constructors, this one needs a non-null list, because
   * Collections.unmodifiableList throws NullPointerException on null. The field is then a
   * read-only view of the caller's list.
   */
  public StaticContentModuleJsonDto(String contextPath,final List<String> staticContentServerIds) {
    super(MODULE_ID, MODULE_NAME, ModuleType.STATIC_CONTENT_MODULE);
    this.path = contextPath;
    this.servers = Collections.unmodifiableList(staticContentServerIds);
  }
}
