/*
 * Declares Command Center calls keyed by numeric Long ids: server restart, task status, database
 * driver, configuration and schema management, LDAP setup, history export as CSV, temporary file
 * upload, and resolving servers given as strings. Calls that create a database configuration or
 * schema return the new object's Long id.
 */
package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.update.UpdateInfo;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Command Center calls by id that the API's own parts (the deployment API, the builders) use
 * besides those of {@link CommandCenter}.
 */
public interface CCInternalOperations {
  boolean restartServer(Long serverId, boolean async);

  UpdateInfo getTaskStatus(Long id);

  AgentTokenOperations agentTokenOperations();

  SecurityOperations securityOperations();

  void deleteDatabaseDriver(Long driverId);

  Long createStandaloneDatabaseConf(Long serverId, Long databaseDriverId);

  Long createProxyDatabaseConf(Long serverId, Long databaseDriverId, Long executionServer);

  Long createDatabaseSchema(Long serverId, String jdbcUrl, String schemaName);

  void removeDatabaseSchema(Long schemaId);

  /**
   * Free schemas come back as a map from Long to SchemaInfo.
   */
  Map<Long, SchemaInfo> getAllFreeDatabaseSchemas();

  LdapDomainCreation createLdapDomain(String name);

  void addLdapUser(String domainName, String liveRebelUsername, String ldapUserName);

  String getHistoryAsCsv(Long from, Long to);

  String uploadTmpFile(File file);

  /**
   * Takes strings that may be ids or names and returns the matching Long server ids.
   */
  List<Long> getServerIdsFromIdsOrNames(Collection<String> serverIdsOrNames);
}
