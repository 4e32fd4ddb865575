/*
 * Immutable value covering each way a schema can be referenced: by its own id, by database server
 * id plus schema name, by database server name plus schema name, or from a JSON DTO that fills all
 * fields. Unused fields stay null. Equality and hash code compare all five fields, so two
 * references to the same schema made with different keys are not equal.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.util.dto.SchemaJsonDto;

/**
 * Class representing a schema in a database server. Provides information about database server id and name and target server id to run database updates on.
 * 
 */
final class SchemaImpl implements Schema {

    private final Long id;
    private final String name;
    private final Long targetServerId;
    private final Long databaseServerId;
    private final String databaseServerName;

    /**
     * Id only; name, target server and both database server fields stay null.
     */
    public SchemaImpl(Long id) {
        this(id, null, null, null, null);
    }

    /**
     * A String first argument selects this overload over the Long one; it fills
     * databaseServerName, and name is the schema name.
     */
    public SchemaImpl(String databaseServerName, String name) {
        this(null, name, null, null, databaseServerName);
    }

    /**
     * Fills databaseServerId instead of databaseServerName.
     */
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

    /**
     * internal use
     * 
     * @param dto JSON DTO
     */
    public SchemaImpl(SchemaJsonDto dto) {
        // The id is converted without the null check that targetServerId and databaseServerId get
        // below.
        this.id = Long.valueOf(dto.id);
        this.name = dto.name;
        // Null target and database server ids stay null instead of being converted.
        this.targetServerId = dto.targetServerId == null ? null : Long.valueOf(dto.targetServerId);
        this.databaseServerId = dto.databaseServerId == null ? null : Long.valueOf(dto.databaseServerId);
        this.databaseServerName = dto.databaseServerName;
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
        if (this == o)
            return true;
        // Comparing getClass means only SchemaImpl instances, not other Schema implementations,
        // can be equal.
        if (o == null || getClass() != o.getClass())
            return false;

        SchemaImpl schema = (SchemaImpl)o;

        // Each field is compared null-safely: two nulls match, while a null against a value does
        // not.
        if (databaseServerId != null ? !databaseServerId.equals(schema.databaseServerId) : schema.databaseServerId != null)
            return false;
        if (databaseServerName != null ? !databaseServerName.equals(schema.databaseServerName) : schema.databaseServerName != null)
            return false;
        if (id != null ? !id.equals(schema.id) : schema.id != null)
            return false;
        if (name != null ? !name.equals(schema.name) : schema.name != null)
            return false;
        if (targetServerId != null ? !targetServerId.equals(schema.targetServerId) : schema.targetServerId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals with the multiplier 31, counting null as 0, so
        // equal objects get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (targetServerId != null ? targetServerId.hashCode() : 0);
        result = 31 * result + (databaseServerId != null ? databaseServerId.hashCode() : 0);
        result = 31 * result + (databaseServerName != null ? databaseServerName.hashCode() : 0);
        return result;
    }
}
