package com.talnolio.liverebel.stubs.commandcenter;

import static com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts.ENV;
import static com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts.RUNTIME;
import static org.junit.Assert.*;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.ManagedConfOperations;
import com.talnolio.liverebel.api.SchemaInfo;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.impl.CommandCenterImpl;
import com.talnolio.liverebel.api.impl.NotFound;
import com.talnolio.liverebel.api.impl.SchemaInfoImpl;
import com.talnolio.liverebel.util.DatabaseServerExecutionMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.ClassRule;
import org.junit.Test;
import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

/** Managed configuration, database configuration and licences through the client API. */
public class ApiConfDatabasesTest {

  @ClassRule public static StandIn cc = new StandIn();

  @Test
  public void managedConfigurationPerScope() throws Exception {
    CommandCenterImpl api = ApiServersTest.api(cc);
    api.createGroup("shop", null, Arrays.asList("web1"));
    Long shop = api.serverGroupOperations().getGroup("shop").getId();
    ManagedConfOperations conf = api.manageConfiguration();
    conf.setPropertyForGlobal("db.url", "jdbc:global", RUNTIME);
    conf.setPropertyForGroup("db.url", "jdbc:shop", RUNTIME, "shop");
    conf.setPropertyForServer("db.url", "jdbc:web1", RUNTIME, "web1");
    assertEquals("PropertyVO[name=db.url, value='jdbc:web1', confScope=SERVERS(web1)]",
        conf.getPropertyForServer("db.url", "web1", RUNTIME).toString());
    assertEquals("PropertyVO[name=db.url, value='jdbc:shop', confScope=SERVER_GROUPS(shop)]",
        conf.getPropertyForServerGroup("db.url", shop, RUNTIME).toString());
    // web2 is in no group: the global value, until the ungrouped servers get their own
    assertEquals("jdbc:global", conf.getPropertyForServer("db.url", "web2", RUNTIME).getValue());
    conf.setPropertyForUngrouped("db.url", "jdbc:ungrouped", RUNTIME);
    assertEquals("PropertyVO[name=db.url, value='jdbc:ungrouped', confScope=SERVER_GROUPS]",
        conf.getPropertyForServer("db.url", "2", RUNTIME).toString());
    assertEquals("jdbc:global", conf.getPropertyForGlobal("db\\..*", RUNTIME).getValue());
    // no value: the server's falls back to its group's; nothing set in another context
    conf.setPropertyForServer("db.url", null, RUNTIME, "web1");
    assertEquals("jdbc:shop", conf.getPropertyForServer("db.url", "web1", RUNTIME).getValue());
    assertEquals("PropertyVO[name=db.url, value='null', confScope=null]",
        conf.getPropertyForServerGroup("db.url", "shop", ENV).toString());

    try {
      conf.setPropertyForServer("a", "1", ENV, "nosuch");
      fail();
    } catch (Conflict expected) {
      assertEquals("Failed to set property propName='a', value='1', confScope=Server(name=nosuch), context=ENV", expected.getMessage());
    }
    try {
      conf.getPropertyForServerGroup("a", 99L, ENV);
      fail();
    } catch (Conflict expected) {
      assertEquals("Got error: Server group 99 not found", expected.getMessage());
    }
    try {
      conf.setPropertyForGlobal(" ", "1", ENV);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    api.close();
  }

  @Test
  public void databasesAndSchemas() throws Exception {
    CommandCenterImpl api = ApiServersTest.api(cc);
    File jar = driverJar();
    Long driver = api.uploadDatabaseDriver(jar);
    try {
      api.uploadDatabaseDriver(cc.war("cart", "1"));
      fail();
    } catch (Conflict expected) {
    }

    Long db = api.createDatabaseProxyServer();
    String dbName = api.getServer(db.toString()).getName();
    Long conf = api.createStandaloneDatabaseConf(dbName, driver);
    Long orders = api.createDatabaseSchema("orders", "jdbc:h2:mem:orders", dbName);
    assertEquals(orders, api.getDatabaseServerSchemaId(db, "orders"));
    assertEquals(orders, api.getDatabaseServerSchemaIdByServerName(dbName, "orders"));
    assertEquals(orders, api.getDatabaseServerSchemaId(dbName, "orders"));
    SchemaInfoImpl info = (SchemaInfoImpl) api.getAllDatabaseSchemas().get(orders);
    assertEquals(Arrays.asList("orders", db, "jdbc:h2:mem:orders", DatabaseServerExecutionMode.STANDALONE, db),
        Arrays.asList(info.getName(), info.getDbServerId(), info.getJdbcUrl(), info.getExecutionMode(), info.getExecutionServerId()));

    api.updateDatabaseConfiguration(conf).setExecutionMode(DatabaseServerExecutionMode.PROXY).setExecutionServer("web1").update();
    api.updateDatabaseSchema(orders).setJdbcUrl("jdbc:h2:mem:orders2").update();
    info = (SchemaInfoImpl) api.getAllDatabaseSchemas().get(orders);
    assertEquals(Arrays.asList("jdbc:h2:mem:orders2", DatabaseServerExecutionMode.PROXY, 1L),
        Arrays.asList(info.getJdbcUrl(), info.getExecutionMode(), info.getExecutionServerId()));

    // a schema is free while nothing is deployed on its database server
    assertTrue(api.getAllFreeDatabaseSchemas().containsKey(orders));
    api.upload(cc.war("cart", "1"));
    api.deploy("cart", "1", null, Arrays.asList(dbName));
    assertFalse(api.getAllFreeDatabaseSchemas().containsKey(orders));

    // 019's older forms: a proxy agent, then one unnamed schema for a configuration by name
    String legacy = api.createDatabaseProxy(DatabaseServerExecutionMode.STANDALONE, "web1");
    api.addDatabaseConf(api.getServer(legacy).getName(), driver, "jdbc:h2:mem:legacy", "web2");
    Long legacySchema = api.getDatabaseServerSchemaId(api.getServer(legacy).getName());
    info = (SchemaInfoImpl) api.getAllDatabaseSchemas().get(legacySchema);
    assertEquals(Arrays.asList(null, "jdbc:h2:mem:legacy", DatabaseServerExecutionMode.PROXY, 2L),
        Arrays.asList(info.getName(), info.getJdbcUrl(), info.getExecutionMode(), info.getExecutionServerId()));

    api.removeDatabaseSchema(orders);
    Map<Long, SchemaInfo> all = api.getAllDatabaseSchemas();
    assertEquals(Collections.singleton(legacySchema), all.keySet());
    try {
      api.getDatabaseServerSchemaId(db, "orders");
      fail();
    } catch (com.talnolio.liverebel.api.Error expected) {
      assertEquals(404, expected.getStatus());
    }
    try {
      api.deleteDatabaseDriver(driver);
      fail();
    } catch (Conflict expected) {
      assertTrue(expected.getMessage(), expected.getMessage().contains("is used by database configuration"));
    }
    Long unused = api.uploadDatabaseDriver(jar);
    api.deleteDatabaseDriver(unused);
    try {
      api.deleteDatabaseDriver(unused);
      fail();
    } catch (com.talnolio.liverebel.api.Error expected) {
      assertEquals(404, expected.getStatus());
    }
    api.close();
  }

  /** A JDBC driver jar: its driver class named in META-INF/services/java.sql.Driver. */
  private static File driverJar() throws Exception {
    File jar = new File(cc.tmp.getRoot(), "driver.jar");
    ZipUtil.pack(new ZipEntrySource[] {new ByteSource("META-INF/services/java.sql.Driver", "org.example.Driver\n".getBytes("UTF-8"))}, jar);
    return jar;
  }

  @Test
  public void encryptionConfRepoUrlsAndDatabaseModules() throws Exception {
    CommandCenterImpl api = ApiServersTest.api(cc);
    ManagedConfOperations conf = api.manageConfiguration();
    // the request lines the HTTP client logs: the plain value goes in the body, not in the URL
    final StringBuilder requests = new StringBuilder();
    Handler handler = new Handler() {
      @Override public void publish(LogRecord record) { requests.append(record.getMessage()).append('\n'); }
      @Override public void flush() {}
      @Override public void close() {}
    };
    Logger headers = Logger.getLogger("org.apache.http.headers");
    headers.setLevel(Level.FINE);
    headers.addHandler(handler);
    for (String value : Arrays.asList("s3cret", "pässword +/= 2")) {
      String encrypted = conf.encryptProperty(value);
      assertFalse(encrypted, encrypted.contains(value));
      assertEquals(value, conf.decryptProperty(encrypted));
    }
    headers.removeHandler(handler);
    headers.setLevel(null);
    assertTrue(requests.toString(), requests.toString().contains(">> POST /managedconf/encryptProperty HTTP"));
    assertFalse(requests.toString(), requests.toString().contains("s3cret"));
    try {
      conf.decryptProperty("s3cret");
      fail();
    } catch (Conflict expected) {
      assertEquals("Got error: The value was not encrypted by this Command Center", expected.getMessage());
    }

    api.createGroup("eu", null, Collections.<String>emptyList());
    Long eu = api.serverGroupOperations().getGroup("eu").getId();
    assertEquals(Arrays.asList(cc.url() + "/global/", cc.url() + "/serverGroups/" + eu + "/", cc.url() + "/serverGroups/ungrouped/"),
        Arrays.asList(conf.getGlobalConfRepoUrl(true), conf.getServerGroupConfRepoUrl(false, eu), conf.getUngroupedServersConfRepoUrl(true)));
    try {
      conf.getServerGroupConfRepoUrl(true, 99L);
      fail();
    } catch (NotFound expected) {
      assertEquals("Server group 99 not found", expected.getMessage());
    }

    // a deploy's schema makes the application's database module, which update and undeploy name
    Long db = api.createDatabaseProxyServer();
    String dbName = api.getServer(db.toString()).getName();
    api.createStandaloneDatabaseConf(dbName, api.uploadDatabaseDriver(driverJar()));
    Long stock = api.createDatabaseSchema("stock", "jdbc:h2:mem:stock", dbName);
    api.upload(cc.war("stock", "1"));
    api.upload(cc.war("stock", "2"));
    api.deploy("stock", "1", "/stock", Arrays.asList("web2"), null, Arrays.asList(stock));
    Deployment deployment = api.deploymentOperations().getDeployment("stock");
    assertEquals(stock, deployment.getApplication("stock").getDatabaseModule().getSchema().getId());
    assertFalse(api.getAllFreeDatabaseSchemas().containsKey(stock));
    api.update("stock", "2").setSchemaIds(Arrays.asList(stock)).execute();
    assertEquals("2", deployment.getApplication("stock").getVersion().getVersionId());
    api.undeploy("stock", null, null, Arrays.asList(stock));
    assertTrue(api.getAllFreeDatabaseSchemas().containsKey(stock));
    assertFalse(api.deploymentOperations().getDeployments().containsKey("stock"));
    api.removeDatabaseSchema(stock);
    api.close();
  }

  @Test
  public void licencesAreRefusedAndNoSeatsCounted() throws Exception {
    CommandCenterImpl api = ApiServersTest.api(cc);
    assertEquals(-1, api.countSeats());
    File licence = cc.tmp.newFile("some.lic");
    try {
      api.uploadLicense(licence);
      fail();
    } catch (Conflict expected) {
      assertEquals("The license is not valid for this Command Center", expected.getMessage());
    }
    assertEquals(-1, api.countSeats());
    assertEquals(0, api.deleteAllLicenses());
    api.close();
  }
}
