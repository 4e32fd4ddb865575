/*
 * Database module whose id and name are always "database" and whose type is DATABASE_MODULE, so
 * only the schema list differs between instances.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class DatabaseModuleJsonDto extends ModuleJsonDto {

  private static final String MODULE_ID   = "database";
  private static final String MODULE_NAME = "database";

  public final List<SchemaJsonDto> schemas;

  public DatabaseModuleJsonDto(List<SchemaJsonDto> schemas) {
    super(MODULE_ID, MODULE_NAME, ModuleType.DATABASE_MODULE);
    // A null list becomes an empty list; anything else is wrapped read-only.
    this.schemas = null == schemas ? Collections.<SchemaJsonDto>emptyList() : Collections.unmodifiableList(schemas);
  }

}
