/*
 * A database module whose id and name are both fixed to "database", carrying its schemas and an
 * optional default schema name.
 */
package com.talnolio.liverebel.util.dto;

import java.util.Collections;
import java.util.List;

public class DatabaseModuleJsonDto extends ModuleJsonDto {

    private static final String MODULE_ID = "database";
    private static final String MODULE_NAME = "database";

    public final List<SchemaJsonDto> schemas;
    public final String defaultSchemaName;

    public DatabaseModuleJsonDto() {
        this(Collections.<SchemaJsonDto>emptyList());
    }

    public DatabaseModuleJsonDto(List<SchemaJsonDto> schemas) {
        this(schemas, null);
    }

    public DatabaseModuleJsonDto(List<SchemaJsonDto> schemas, String defaultSchemaName) {
        super(MODULE_ID, MODULE_NAME, ModuleType.DATABASE_MODULE);
        // The list must not be null, since Collections.unmodifiableList throws on null. The
        // shorter constructors pass an empty list and a null default name.
        this.schemas = Collections.unmodifiableList(schemas);
        this.defaultSchemaName = defaultSchemaName;
    }
}
