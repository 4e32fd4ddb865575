/*
 * Immutable reference to a database schema, identified by schema id, by database server id plus
 * schema name, or by database server name plus schema name. The short constructors fill their
 * fields and leave the rest null through the five-argument constructor. The DTO constructor
 * converts the numeric ids with Long.valueOf and never sets a server name. equals and hashCode
 * cover all five fields, treating two nulls as a match.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.SchemaJsonDto;

/**
 * Default implementation of {@link Schema}.
 */
final class SchemaImpl implements Schema {

	private final Long id;
	
	private final String name;
	
	private final Long targetServerId;
	
	private final Long databaseServerId;

	private final String databaseServerName;

	public SchemaImpl(Long id) {
		this(id, null, null, null, null);
	}

	/**
	 * This and the next overload differ only by the first argument's type, so calling either with
	 * a literal null first argument is ambiguous and will not compile.
	 */
	public SchemaImpl(String databaseServerName, String name) {
		this(null, name, null, null, databaseServerName);
	}

	public SchemaImpl(Long databaseServerId, String name) {
		this(null, name, null, databaseServerId, null);
	}

	public SchemaImpl(Long id, String name, Long targetServerId, Long databaseServerId, String databaseServerName) {
		this.id = id;
		this.name = name;
		this.targetServerId = targetServerId;
		this.databaseServerId = databaseServerId;
		this.databaseServerName = databaseServerName;
	}

	public SchemaImpl(SchemaJsonDto dto) {
		this.id = Long.valueOf(dto.id);
		this.name = dto.name;
		// An absent target or database server id stays null instead of being converted.
		this.targetServerId = dto.targetServerId == null ? null : Long.valueOf(dto.targetServerId);
		this.databaseServerId = dto.databaseServerId == null ? null : Long.valueOf(dto.databaseServerId);
		// A schema from server data therefore never equals one built by server name, even for the
		// same schema.
		this.databaseServerName = null;
	}

	@Override
	public Long getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Long getTargetServerId() {
		return targetServerId;
	}

	@Override
	public Long getDatabaseServerId() {
		return databaseServerId;
	}

	@Override
	public String getDatabaseServerName() {
		return databaseServerName;
	}

	@Override
	public String toString() {
		return "SchemaImpl{" +
				"id=" + id +
				", name='" + name + '\'' +
				", targetServerId=" + targetServerId +
				", databaseServerId=" + databaseServerId +
				", databaseServerName='" + databaseServerName + '\'' +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SchemaImpl schema = (SchemaImpl) o;

		if (databaseServerId != null ? !databaseServerId.equals(schema.databaseServerId) : schema.databaseServerId != null) return false;
		if (databaseServerName != null ? !databaseServerName.equals(schema.databaseServerName) : schema.databaseServerName != null) return false;
		if (id != null ? !id.equals(schema.id) : schema.id != null) return false;
		if (name != null ? !name.equals(schema.name) : schema.name != null) return false;
		if (targetServerId != null ? !targetServerId.equals(schema.targetServerId) : schema.targetServerId != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Folds the five fields with the usual multiplier 31, each null counting as 0.
		int result = id != null ? id.hashCode() : 0;
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (targetServerId != null ? targetServerId.hashCode() : 0);
		result = 31 * result + (databaseServerId != null ? databaseServerId.hashCode() : 0);
		result = 31 * result + (databaseServerName != null ? databaseServerName.hashCode() : 0);
		return result;
	}

}
