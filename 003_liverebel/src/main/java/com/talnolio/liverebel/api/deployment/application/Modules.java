package com.talnolio.liverebel.api.deployment.application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Factory for building instances of database and static content modules.
 */
public final class Modules {

	private Modules() {}

	/**
	 * Constructs an instance of {@link DatabaseModule} representing already existing schema with given <code>schemaId</code>
	 * 
	 * @param schemaId the ID of already existing schema, cannot be {@code null}
	 * @return an instance of <code>DatabaseModule</code>
	 */
	public static DatabaseModule newDatabaseModule(Long schemaId) {
		return new DatabaseModuleImpl(new SchemaImpl(schemaId));
	}
	
	/**
	 * Constructs an instance of {@link DatabaseModule} representing already existing schema with given name
	 * on given database server with given <code>databaseServerId</code>
	 * 
	 * @param databaseServerId the ID of already existing database server, cannot be {@code null}
	 * @param schema the schema name, cannot be {@code null}
	 * @return an instance of <code>DatabaseModule</code>
	 */
	public static DatabaseModule newDatabaseModule(Long databaseServerId, String schema) {
		return new DatabaseModuleImpl(new SchemaImpl(databaseServerId, schema));
	}

	/**
	 * Constructs an instance of {@link DatabaseModule} representing already existing schema with given name
	 * on given database server with given <code>databaseServer</code> name
	 *
	 * @param databaseServer name of underlying database server, cannot be {@code null}
	 * @param schema name of schema
	 * @return an instance of <code>DatabaseModule</code>
	 */
	public static DatabaseModule newDatabaseModule(String databaseServer, String schema) {
		return new DatabaseModuleImpl(new SchemaImpl(databaseServer, schema));
	}
	
	/**
	 * Constructs an instance of {@link DatabaseModule} representing already existing schema with given <code>schemaId</code>
	 *
	 * @param schemaId the ID of already existing schema, cannot be {@code null}
	 * @param defaultSchemaName if using mapping functionality, this is the default schema name used in the underlying application archive, can be {@code null}
	 * @return an instance of <code>DatabaseModule</code>
	 */
	public static DatabaseModule newDatabaseModuleWithDefaultSchemaName(Long schemaId, String defaultSchemaName) {
		return new DatabaseModuleImpl(new SchemaImpl(schemaId), defaultSchemaName);
	}
	
	/**
	 * Constructs an instance of {@link DatabaseModule} representing already existing schema with given name
	 * on given database server with given <code>databaseServerId</code>
	 *
	 * @param databaseServerId the ID of already existing database server, cannot be {@code null}
	 * @param schema the name of schema, cannot be {@code null}
	 * @param defaultSchemaName if using mapping functionality, this is the default schema name used in the underlying application archive, can be {@code null}
	 * @return an instance of <code>DatabaseModule</code>
	 */
	public static DatabaseModule newDatabaseModuleWithDefaultSchemaName(Long databaseServerId, String schema, String defaultSchemaName) {
		return new DatabaseModuleImpl(new SchemaImpl(databaseServerId, schema), defaultSchemaName);
	}

	/**
	 * Constructs an instance of {@link DatabaseModule} representing already existing schema with given name
	 * on given database server with given <code>databaseServer</code> name
	 *
	 * @param databaseServer name of underlying database server, cannot be {@code null}
	 * @param schema name of schema
	 * @param defaultSchemaName if using mapping functionality, this is the default schema name used in the underlying application archive, can be {@code null}
	 * @return an instance of <code>DatabaseModule</code>
	 */
	public static DatabaseModule newDatabaseModuleWithDefaultSchemaName(String databaseServer, String schema, String defaultSchemaName) {
		return new DatabaseModuleImpl(new SchemaImpl(databaseServer, schema), defaultSchemaName);
	}

	/**
	 * Constructs an instance of {@link StaticContentModule}.
	 *
	 * @param path where to deploy static content (location on the server), cannot be {@code null}
	 * @param serverIds the IDs of file servers to deploy to, null is not allowed
	 * @return an instance of <code>StaticContentModule</code>
	 */
	public static StaticContentModule newStaticContentModule(String path, Collection<Long> serverIds) {
		// A null or empty collection produces an empty list, which the single-target check then
		// rejects.
		return newStaticContentModuleInner(path, createServersByIds(serverIds), null, false);
	}

	/**
	 * Constructs an instance of {@link StaticContentModule}.
	 *
	 * @param path where to deploy static content (location on the server), cannot be {@code null}
	 * @param serverId the first ID of file server to deploy to, cannot be null
	 * @param serverIds the IDs of file servers, null is not allowed
	 * @return an instance of <code>StaticContentModule</code>
	 */
	public static StaticContentModule newStaticContentModule(String path, Long serverId, Long... serverIds) {
		// createServersByIds returns a new ArrayList rather than the fixed-size Arrays.asList
		// view. That is why the insert at index 0 works and puts serverId first.
		List<Server> servers = createServersByIds(Arrays.asList(serverIds));
		servers.add(0, new ServerImpl(serverId));
		return newStaticContentModuleInner(path, servers, null, false);
	}

	/**
	 * Constructs an instance of {@link StaticContentModule}.
	 *
	 * @param path where to deploy static content (location on the server), cannot be {@code null}
	 * @param servers the names of servers to deploy to, null is not allowed
	 * @return an instance of <code>Module</code>
	 */
	public static StaticContentModule newStaticContentModuleByName(String path, Collection<String> servers) {
		return newStaticContentModuleInner(path, createServersByNames(servers), null, false);
	}

	/**
	 * Constructs an instance of {@link StaticContentModule}.
	 *
	 * @param path where to deploy static content (location on the server), cannot be {@code null}
	 * @param groups the names of groups of servers to deploy to
	 * @return an instance of <code>Module</code>
	 */
	public static StaticContentModule newStaticContentModuleByGroup(String path, Collection<String> groups) {
		// Copying throws NullPointerException when groups is null, before any target check runs.
		return newStaticContentModuleInner(path, null, new ArrayList<String>(groups), false);
	}

	/**
	 * Constructs an instance of {@link StaticContentModule}.
	 *
	 * @param path where to deploy static content (location on the server), cannot be {@code null}
	 * @return an instance of <code>Module</code>
	 */
	public static StaticContentModule newStaticContentModuleForAllFileServers(String path) {
		// This is the only way to target all file servers. No server or group list is passed
		// alongside it.
		return newStaticContentModuleInner(path, null, null, true);
	}
	
	/**
	 * Exactly one target must be chosen: all file servers, a non-empty server list, or a non-empty
	 * group list.
	 */
	private static StaticContentModule newStaticContentModuleInner(String targetLocation, List<Server> servers, List<String> groups, boolean selectAllFileServers) {
		// Checked before the targets, so a null path is reported even when no target is given.
		if (targetLocation == null) {
			throw new IllegalArgumentException("path not set");
		}

		// For example, newStaticContentModule(path, emptyList) leaves count at 0 and is rejected.
		// Passing both servers and groups would give 2 and is also rejected.
		int count = 0;
		if (selectAllFileServers) {
			count++;
		}
		if (servers != null && !servers.isEmpty()) {
			count++;
		}
		if (groups != null && !groups.isEmpty()) {
			count++;
		}
		
		if (count != 1) {
			throw new IllegalArgumentException("Specify either servers or groups.");
		}

		return new StaticContentModuleImpl(servers, groups, selectAllFileServers, targetLocation);
	}

	/**
	 * Null input gives an empty list instead of an exception, leaving the caller's count check to
	 * reject it.
	 */
	private static List<Server> createServersByNames(Collection<String> serverNames) {
		List<Server> list = new ArrayList<Server>();
		if (serverNames != null) {
			for (String serverName : serverNames) {
				list.add(new ServerImpl(serverName));
			}
		}
		return list;
	}

	private static List<Server> createServersByIds(Collection<Long> serverIds) {
		List<Server> list = new ArrayList<Server>();
		if (serverIds != null) {
			for (Long serverId : serverIds) {
				list.add(new ServerImpl(serverId));
			}
		}
		return list;
	}

}
