/*
 * Static factory methods that turn schema references, server ids, server names or group names into
 * database and static content modules. Every database overload, the deprecated single-schema ones
 * included, ends in the collection form of newDatabaseModuleWithDefaultSchemaName, which maps each
 * SchemaRef to a SchemaImpl. Every static content overload ends in newStaticContentModuleInner,
 * which checks the path and that exactly one kind of target was chosen before building a
 * StaticContentModuleImpl.
 */
package com.talnolio.liverebel.api.deployment.application;

import com.talnolio.liverebel.api.deployment.application.operation.SchemaRef;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Several methods to construct application {@linkplain Module}s.
 * 
 */
public final class Modules {

    /**
     * Private so the class is used only through its static methods.
     */
    private Modules() {
        // NOP
    }

    /**
     * @param schema
     *            schema1
     * @param schemas
     *            optional other schemas
     * @return a new {@linkplain DatabaseModule} with given schemas and no default schema name
     */
    public static DatabaseModule newDatabaseModule(SchemaRef schema, SchemaRef... schemas) {
        // Lists.asList puts schema first and the varargs after it, so the list always holds at
        // least one element.
        return newDatabaseModule(Lists.asList(schema, schemas));
    }

    /**
     * @param schemas
     *            list of schemas
     * @return a new {@linkplain DatabaseModule} with given schemas and no default schema name
     */
    public static DatabaseModule newDatabaseModule(Collection<SchemaRef> schemas) {
        // A null default schema name means no default is set.
        return newDatabaseModuleWithDefaultSchemaName(null, schemas);
    }

    /**
     * @param defaultSchemaName
     *            schema name
     * @param schema
     *            schema1
     * @param schemas
     *            optional other schemas
     * @return a new {@linkplain DatabaseModule} with given schemas and a given schema as default
     */
    public static DatabaseModule newDatabaseModuleWithDefaultSchemaName(String defaultSchemaName, SchemaRef schema, SchemaRef... schemas) {
        return newDatabaseModuleWithDefaultSchemaName(defaultSchemaName, Lists.asList(schema, schemas));
    }

    /**
     * @param defaultSchemaName
     *            schema name
     * @param schemas
     *            list of schemas
     * @return a new {@linkplain DatabaseModule} with given schemas and a given name as default
     */
    public static DatabaseModule newDatabaseModuleWithDefaultSchemaName(String defaultSchemaName, Collection<SchemaRef> schemas) {
    	// Each SchemaRef picks one lookup key in priority order: its id wins over everything, else
    	// a database server id with the schema name, else a database server name with the schema
    	// name. For example, a ref with id 5 and a server id set still becomes SchemaImpl(5) with
    	// no name. A null collection fails on size().
    	List<Schema> schemaList = new ArrayList<Schema>(schemas.size());
    	for (SchemaRef schemaRef: schemas) {
    		SchemaImpl schema = null;
    		if (schemaRef.getId() != null) {
    			schema = new SchemaImpl(schemaRef.getId());
    		} else if (schemaRef.getServerId() != null) {
    			schema = new SchemaImpl(schemaRef.getServerId(), schemaRef.getName());
    		} else {
    			// Reached when neither id nor server id is set, so the server name is used even if
    			// it is null.
    			schema = new SchemaImpl(schemaRef.getServerName(), schemaRef.getName());
    		}
    		schemaList.add(schema);
    	}
		// The schemas reach DatabaseModuleImpl as an array in the input collection's iteration
		// order.
		return new DatabaseModuleImpl(schemaList.toArray(new Schema[schemaList.size()]), defaultSchemaName);
    }

    /**
     * @param schemaId
     *            the id
     * @return a new {@linkplain DatabaseModule} with the only given schema
     * @deprecated use {@link #newDatabaseModule(SchemaRef, SchemaRef...)} instead
     */
    @Deprecated
    public static DatabaseModule newDatabaseModule(Long schemaId) {
        // Deprecated overloads wrap their arguments in a single SchemaRef and delegate, so they
        // act like the varargs form with one schema.
        return newDatabaseModule(SchemaRef.fromId(schemaId));
    }

    /**
     * @param databaseServerId
     *            the database server id
     * @param schema
     *            the schema name to look for
     * @return a new {@linkplain DatabaseModule} with the only given schema
     * @deprecated use {@link #newDatabaseModule(SchemaRef, SchemaRef...)} instead
     */
    @Deprecated
    public static DatabaseModule newDatabaseModule(Long databaseServerId, String schema) {
        return newDatabaseModule(SchemaRef.fromName(databaseServerId, schema));
    }

    /**
     * @param databaseServer
     *            the database server name
     * @param schema
     *            the schema name to look for
     * @return a new {@linkplain DatabaseModule} with the only given schema
     * @deprecated use {@link #newDatabaseModule(SchemaRef, SchemaRef...)} instead
     */
    @Deprecated
    public static DatabaseModule newDatabaseModule(String databaseServer, String schema) {
        return newDatabaseModule(SchemaRef.fromName(databaseServer, schema));
    }

    /**
     * @param schemaId
     *            the id of the only schema
     * @param defaultSchemaName
     *            name of the default schema
     * @return a new {@linkplain DatabaseModule} with the only given schema and the given default schema name
     * @deprecated use {@link #newDatabaseModuleWithDefaultSchemaName(String, SchemaRef, SchemaRef...)} instead
     */
    @Deprecated
    public static DatabaseModule newDatabaseModuleWithDefaultSchemaName(Long schemaId, String defaultSchemaName) {
        // The parameter order differs from the delegate: schemaId comes first here, while the
        // delegate takes the default schema name first.
        return newDatabaseModuleWithDefaultSchemaName(defaultSchemaName, SchemaRef.fromId(schemaId));
    }

    /**
     * @param databaseServerId
     *            the database server id
     * @param schema
     *            the schema name to look for
     * @param defaultSchemaName
     *            name of the default schema
     * @return a new {@linkplain DatabaseModule} with the only given schema and the given default schema name
     * @deprecated use {@link #newDatabaseModuleWithDefaultSchemaName(String, SchemaRef, SchemaRef...)} instead
     */
    @Deprecated
    public static DatabaseModule newDatabaseModuleWithDefaultSchemaName(Long databaseServerId, String schema, String defaultSchemaName) {
        return newDatabaseModuleWithDefaultSchemaName(defaultSchemaName, SchemaRef.fromName(databaseServerId, schema));
    }

    /**
     * @param databaseServer
     *            the database server name
     * @param schema
     *            the schema name to look for
     * @param defaultSchemaName
     *            name of the default schema
     * @return a new {@linkplain DatabaseModule} with the only given schema and the given default schema name
     * @deprecated use {@link #newDatabaseModuleWithDefaultSchemaName(String, SchemaRef, SchemaRef...)} instead
     */
    @Deprecated
    public static DatabaseModule newDatabaseModuleWithDefaultSchemaName(String databaseServer, String schema, String defaultSchemaName) {
        return newDatabaseModuleWithDefaultSchemaName(defaultSchemaName, SchemaRef.fromName(databaseServer, schema));
    }

    /**
     * @param path
     *            name of the folder to upload to servers
     * @param serverIds
     *            servers' ids
     * @return a new {@linkplain StaticContentModule} with the given servers specified by id
     */
    public static StaticContentModule newStaticContentModule(String path, Collection<Long> serverIds) {
        // A null or empty id collection yields no servers, so the inner check throws
        // IllegalArgumentException.
        return newStaticContentModuleInner(path, createServersByIds(serverIds), null, false);
    }

    /**
     * @param path
     *            name of the folder to upload to servers
     * @param serverId
     *            first server's id
     * @param serverIds
     *            other servers' ids
     * @return a new {@linkplain StaticContentModule} with the given servers specified by id
     */
    public static StaticContentModule newStaticContentModule(String path, Long serverId, Long... serverIds) {
        // Arrays.asList is fixed-size, but createServersByIds copies the ids into a new ArrayList,
        // which is why inserting the first id at index 0 works and keeps the given order.
        List<Server> servers = createServersByIds(Arrays.asList(serverIds));
        servers.add(0, new ServerImpl(serverId));
        return newStaticContentModuleInner(path, servers, null, false);
    }

    /**
     * @param path
     *            name of the folder to upload to servers
     * @param servers
     *            servers' names
     * @return a new {@linkplain StaticContentModule} with the given servers specified by name
     */
    public static StaticContentModule newStaticContentModuleByName(String path, Collection<String> servers) {
        // Names become ServerImpl instances; as with ids, an empty or null collection is rejected
        // by the inner check.
        return newStaticContentModuleInner(path, createServersByNames(servers), null, false);
    }

    /**
     * @param path
     *            name of the folder to upload to servers
     * @param groups
     *            servers' groups
     * @return a new {@linkplain StaticContentModule} with the given groups specified by group name
     */
    public static StaticContentModule newStaticContentModuleByGroup(String path, Collection<String> groups) {
        // The groups are copied into a new list; a null collection throws NullPointerException
        // here, before the inner check runs.
        return newStaticContentModuleInner(path, null, new ArrayList<String>(groups), false);
    }

    /**
     * @param path
     *            name of the folder to upload to servers
     * @return a new {@linkplain StaticContentModule} with all of the user's file servers
     */
    public static StaticContentModule newStaticContentModuleForAllFileServers(String path) {
        // Neither servers nor groups are given; the flag alone counts as the single target choice.
        return newStaticContentModuleInner(path, null, null, true);
    }

    private static StaticContentModule newStaticContentModuleInner(String path, List<Server> servers, List<String> groups, boolean selectAllFileServers) {
        // The path is checked first, so a null path fails even when the targets are also wrong.
        if (path == null) {
            throw new IllegalArgumentException("path not set");
        }
        // exactly one of servers, groups or all file servers must be given
        int provided = (selectAllFileServers ? 1 : 0);
        // Empty lists count as not given. For example, servers [1] with the flag true gives 2, and
        // nothing given gives 0; both throw.
        if (servers != null && !servers.isEmpty()) {
            provided++;
        }
        if (groups != null && !groups.isEmpty()) {
            provided++;
        }
        if (provided != 1) {
            throw new IllegalArgumentException("Specify either servers or groups.");
        }
        // Targets that were not chosen reach the module as null, not as empty lists.
        return new StaticContentModuleImpl(servers, groups, selectAllFileServers, path);
    }

    /**
     * Returns a fresh mutable list, empty for null input; null names inside the collection are
     * passed on to ServerImpl unchanged.
     */
    private static List<Server> createServersByNames(Collection<String> serverNames) {
        List<Server> list = new ArrayList<Server>();
        if (serverNames != null) {
            for (String name : serverNames) {
                list.add(new ServerImpl(name));
            }
        }
        return list;
    }

    /**
     * Same as createServersByNames but for ids; the result is mutable, which the varargs factory
     * relies on when it inserts the first id.
     */
    private static List<Server> createServersByIds(Collection<Long> serverIds) {
        List<Server> list = new ArrayList<Server>();
        if (serverIds != null) {
            for (Long id : serverIds) {
                list.add(new ServerImpl(id));
            }
        }
        return list;
    }
}
