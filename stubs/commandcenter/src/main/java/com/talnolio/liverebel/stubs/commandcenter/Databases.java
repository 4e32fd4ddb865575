/*
 * STAND-IN for the Command Center server: JDBC drivers, database servers (agents the stand-in adds
 * to its servers), their configuration (driver, execution mode, execution server) and schemas.
 * A driver is a jar naming its driver class in META-INF/services/java.sql.Driver. A schema is free
 * while no application is active on its database server and no application's database module holds
 * it. Part of the stand-in described in CommandCenterStandIn.
 */
package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Reply;
import com.talnolio.liverebel.stubs.commandcenter.CommandCenterStandIn.Request;
import com.talnolio.liverebel.stubs.commandcenter.State.App;
import com.talnolio.liverebel.stubs.commandcenter.State.Server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class Databases implements State.Handler {

  static class Conf {
    final Long id;
    final Long serverId;
    Long driverId;
    String mode;
    Long executionServerId;

    Conf(Long id, Long serverId) {
      this.id = id;
      this.serverId = serverId;
    }
  }

  static class Schema {
    final Long id;
    final Long serverId;
    String name;
    String jdbcUrl;

    Schema(Long id, Long serverId) {
      this.id = id;
      this.serverId = serverId;
    }
  }

  private final State state;
  /** driver id to its driver class */
  final Map<Long, String> drivers = new LinkedHashMap<Long, String>();
  final Map<Long, Conf> confs = new LinkedHashMap<Long, Conf>();
  final Map<Long, Schema> schemas = new LinkedHashMap<Long, Schema>();
  private long lastId;

  Databases(State state) {
    this.state = state;
  }

  @Override
  public Reply answer(Request req, String[] p) {
    String path = req.path;
    if (path.equals("DatabaseDrivers/apiCreate")) {
      byte[] jar = req.files.get("jar");
      String driverClass = jar == null ? null : driverClass(jar);
      if (driverClass == null) {
        throw new Reply(409, "The file is no JDBC driver jar (no META-INF/services/java.sql.Driver)");
      }
      drivers.put(++lastId, driverClass);
      return id(lastId);
    }
    if (path.equals("DatabaseDrivers/delete")) {
      Long driverId = driver(req.required("driverId"));
      for (Conf c : confs.values()) {
        if (driverId.equals(c.driverId)) {
          throw new Reply(409, "Driver " + driverId + " is used by database configuration " + c.id);
        }
      }
      drivers.remove(driverId);
      return State.ok("true");
    }
    if (path.equals("Servers/createDatabaseProxyServer")) {
      long id = 1;
      for (Long used : state.servers.keySet()) {
        id = Math.max(id, used + 1);
      }
      Server s = new Server(id, "database-" + id);
      s.type = "DATABASE";
      if (req.param("serverGroupId") != null) {
        state.group(req.param("serverGroupId")).serverIds.add(s.id);
      }
      state.servers.put(s.id, s);
      if (req.param("execMode") != null) {
        configure(conf(s.id), null, req.param("execMode"), req.param("executionServer"));
      }
      return id(s.id);
    }
    if (path.equals("Servers/createDatabaseConf")) {
      Conf c = conf(state.server(req.required("serverId")).id);
      configure(c, req.required("databaseDriverId"), req.required("execMode"), req.param("executionServer"));
      return id(c.id);
    }
    if (path.equals("Servers/updateDatabaseConfiguration")) {
      Conf c = confs.get(Long.valueOf(req.required("databaseConfigurationId")));
      if (c == null) {
        throw new Reply(404, "Database configuration " + req.param("databaseConfigurationId") + " not found");
      }
      configure(c, req.param("databaseDriverId"), req.param("execMode"), req.param("executionServer"));
      return id(c.id);
    }
    if (path.equals("Servers/createDatabaseSchema")) {
      Server s = state.server(req.required("serverId"));
      String name = req.param("schemaName");
      if (find(s.id, name) != null) {
        throw new Reply(409, "Schema " + name + " already exists on " + s.name);
      }
      Schema schema = new Schema(++lastId, s.id);
      schema.name = name;
      schema.jdbcUrl = req.required("jdbcUrl");
      schemas.put(schema.id, schema);
      return id(schema.id);
    }
    if (path.equals("Servers/updateDatabaseSchema")) {
      Schema schema = schema(req.required("schemaId"));
      if (req.param("schemaName") != null) {
        schema.name = req.param("schemaName");
      }
      if (req.param("jdbcUrl") != null) {
        schema.jdbcUrl = req.param("jdbcUrl");
      }
      return State.ok(toJson(schema));
    }
    if (path.equals("Servers/getDatabaseServerSchemaId")) {
      String server = req.param("serverId") != null ? req.param("serverId") : req.required("serverName");
      Server s = state.server(server);
      Schema schema = find(s.id, req.param("schemaName"));
      if (schema == null) {
        throw new Reply(404, "No schema " + req.param("schemaName") + " on " + s.name);
      }
      return id(schema.id);
    }
    if (path.equals("Servers/deleteDbSchema")) {
      schemas.remove(schema(req.required("schemaId")).id);
      return State.ok("true");
    }
    if (path.equals("Servers/getAllDatabaseSchemas") || path.equals("Servers/getAllFreeDatabaseSchemas")) {
      boolean free = path.endsWith("FreeDatabaseSchemas");
      JSONArray result = new JSONArray();
      for (Schema schema : schemas.values()) {
        if (!free || !inUse(schema)) {
          result.add(toJson(schema));
        }
      }
      return State.ok(result);
    }
    return null;
  }

  private boolean inUse(Schema schema) {
    for (App app : state.apps.values()) {
      if (app.active.containsKey(schema.serverId) || app.schemaIds.contains(schema.id)) {
        return true;
      }
    }
    return false;
  }

  /** The schema of that name on the server; with no name, its only schema. */
  private Schema find(Long serverId, String name) {
    Schema found = null;
    int count = 0;
    for (Schema schema : schemas.values()) {
      if (schema.serverId.equals(serverId)) {
        count++;
        if (name == null ? schema.name == null : name.equals(schema.name)) {
          return schema;
        }
        found = schema;
      }
    }
    return name == null && count == 1 ? found : null;
  }

  private void configure(Conf c, String driverId, String mode, String executionServer) {
    if (driverId != null) {
      c.driverId = driver(driverId);
    }
    if (mode != null) {
      c.mode = mode;
      c.executionServerId = null;
    }
    if (executionServer != null) {
      c.executionServerId = state.server(executionServer).id;
    }
    if ("PROXY".equals(c.mode) && c.executionServerId == null) {
      c.executionServerId = c.serverId;
    }
  }

  /** The configuration of a database server, made on first use. */
  private Conf conf(Long serverId) {
    for (Conf c : confs.values()) {
      if (c.serverId.equals(serverId)) {
        return c;
      }
    }
    Conf c = new Conf(++lastId, serverId);
    confs.put(c.id, c);
    return c;
  }

  private Long driver(String id) {
    Long driverId = Long.valueOf(id);
    if (!drivers.containsKey(driverId)) {
      throw new Reply(404, "Database driver " + id + " not found");
    }
    return driverId;
  }

  Schema schema(String id) {
    Schema schema = schemas.get(Long.valueOf(id));
    if (schema == null) {
      throw new Reply(404, "Database schema " + id + " not found");
    }
    return schema;
  }

  private JSONObject toJson(Schema schema) {
    Conf c = null;
    for (Conf each : confs.values()) {
      if (each.serverId.equals(schema.serverId)) {
        c = each;
      }
    }
    JSONObject o = new JSONObject();
    o.put("id", schema.id);
    o.put("name", schema.name);
    o.put("dbServerId", schema.serverId.toString());
    o.put("jdbcUrl", schema.jdbcUrl);
    o.put("mode", c == null ? null : c.mode);
    o.put("executionServerId", String.valueOf(c == null || c.executionServerId == null ? schema.serverId : c.executionServerId));
    return o;
  }

  private static Reply id(Long id) {
    JSONObject o = new JSONObject();
    o.put("id", id);
    return State.ok(o);
  }

  /** The driver class a jar registers with java.sql.DriverManager, or null. */
  private static String driverClass(byte[] jar) {
    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(jar))) {
      for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
        if (e.getName().equals("META-INF/services/java.sql.Driver")) {
          String text = IOUtils.toString(zip, StandardCharsets.UTF_8).trim();
          return text.isEmpty() ? null : text.split("\\s+")[0];
        }
      }
      return null;
    } catch (IOException e) {
      return null;
    }
  }
}
