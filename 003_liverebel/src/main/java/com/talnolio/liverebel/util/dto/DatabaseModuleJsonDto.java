/*
 * Describes the database module, whose id and name are both fixed to "database". It holds at most
 * one schema plus an optional default schema name.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DatabaseModuleJsonDto extends ModuleJsonDto {

  private static final String MODULE_ID = "database";

  private static final String MODULE_NAME = "database";

  final public List<SchemaJsonDto> schemas;
  final public String defaultSchemaName;

  public DatabaseModuleJsonDto(SchemaJsonDto schema) {
    this(schema, null);
  }

  public DatabaseModuleJsonDto(SchemaJsonDto schema, String defaultSchemaName) {
    super(MODULE_ID, MODULE_NAME, ModuleType.DATABASE_MODULE);
    // A null schema gives an empty list; otherwise the schema goes into a read-only one-element
    // list. The one-argument constructor leaves defaultSchemaName null.
    this.schemas = (null == schema) ? Collections.<SchemaJsonDto>emptyList() : Collections.unmodifiableList(Arrays.asList(schema));
    this.defaultSchemaName = defaultSchemaName;
  }
}
