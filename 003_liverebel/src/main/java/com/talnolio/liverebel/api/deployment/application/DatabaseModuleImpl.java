/*
 * Database module holding an ordered list of schemas, whose first entry getSchema returns. It is
 * built from explicit schemas, with an optional default schema name, or from module DTO data.
 * Equality and hashing use only the first schema and the default schema name.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.DatabaseModuleJsonDto;
import com.talnolio.liverebel.util.dto.ModuleJsonDto;
import com.talnolio.liverebel.util.dto.SchemaJsonDto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Default implementation for {@link DatabaseModule}
 */
class DatabaseModuleImpl extends ModuleImpl implements DatabaseModule {

	private final Schema schema;

	private final List<Schema> schemas;
	
	private final String defaultSchemaName;

	public DatabaseModuleImpl(Schema schema) {
		// Wraps the single schema in a one-element array; the default schema name stays null.
		this(new Schema[] { schema }, null);
	}

	public DatabaseModuleImpl(Schema[] schemas, String defaultSchemaName) {
		super(ModuleJsonDto.ModuleType.DATABASE_MODULE);
		// Arrays.asList gives a fixed-size list backed by the array, and an empty array, as in new
		// Schema[0], leaves schema null.
		this.schemas = Arrays.asList(schemas);
		this.schema = schemas.length == 0 ? null : schemas[0];
		this.defaultSchemaName = defaultSchemaName;
	}

	public DatabaseModuleImpl(DatabaseModuleJsonDto dto) {
		super(dto);
		// A null or empty schemas list yields a null schema.
		schemas = new ArrayList<Schema>();
		if (dto.schemas != null) {
			for (SchemaJsonDto schemaDto : dto.schemas) {
				schemas.add(new SchemaImpl(schemaDto));
			}
			// getSchema gives the first schema of the module data
			schema = schemas.isEmpty() ? null : schemas.get(0);
		} else {
			schema = null;
		}
		defaultSchemaName = dto.defaultSchemaName;
	}

	@Override
	public Schema getSchema() {
		return schema;
	}

	@Override
	public List<Schema> getSchemas() {
		return schemas;
	}

	@Override
	public String getDefaultSchemaName() {
		return defaultSchemaName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DatabaseModuleImpl that = (DatabaseModuleImpl) o;

		// Schemas after the first are not compared, so modules [a, b] and [a, c] with the same
		// default name are equal.
		if (schema != null ? !schema.equals(that.schema) : that.schema != null) return false;
		if (defaultSchemaName != null ? !defaultSchemaName.equals(that.defaultSchemaName) : that.defaultSchemaName != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal modules hash alike.
		int result = schema != null ? schema.hashCode() : 0;
		result = 31 * result + (defaultSchemaName != null ? defaultSchemaName.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DatabaseModuleImpl{" +
				"schema=" + schema +
				", defaultSchemaName=" + defaultSchemaName +
				'}';
	}

}
