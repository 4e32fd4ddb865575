package com.talnolio.liverebel.stubs.commandcenter;

import static org.junit.Assert.*;

import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.CommandCenterUpdate;
import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.InstallerExecution;
import com.talnolio.liverebel.api.LiveRebelInfo;
import com.talnolio.liverebel.api.LiveRebelVersionInfo;
import com.talnolio.liverebel.api.deployment.task.TaskResult;
import com.talnolio.liverebel.api.impl.CommandCenterImpl;
import com.talnolio.liverebel.api.impl.NotFound;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * Updates of the Command Center and of agents, edit and ninja modes, security, logs and records,
 * through CommandCenterImpl against the stand-in.
 */
public class AdminApiTest {

  @ClassRule public static StandIn cc = new StandIn();
  static CommandCenterImpl api;

  @BeforeClass
  public static void connect() throws Exception {
    api = cc.client();
  }

  @Test
  public void commandCenterAndAgentUpdates() throws Exception {
    CommandCenterUpdate update = api.getCommandCenterUpdate();
    File release = new File(cc.tmp.getRoot(), "cc-2.8.jar");
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "2.8");
    new JarOutputStream(new FileOutputStream(release), manifest).close();
    LiveRebelVersionInfo uploaded = update.upload(release);
    assertEquals("2.8 true false " + release.length(), uploaded.getId() + " " + uploaded.isDownloaded() + " " + uploaded.isSnapshot() + " " + uploaded.getLength());
    assertEquals("2.8", update.download("2.8").getId());
    try {
      update.download("3.0");
      fail();
    } catch (NotFound e) {
      assertEquals("Command Center version 3.0 not found", e.getMessage());
    }
    update.execute("2.8");
    LiveRebelInfo info = update.getInfo();
    assertEquals("2.7 2.8 [2.8]", info.getActiveVersion() + " " + info.getPreparedVersion() + " " + info.getVersions().keySet());
    try {
      update.remove("2.8");
      fail();
    } catch (Conflict e) {
      assertEquals("Version 2.8 is prepared for the next restart", e.getMessage());
    }
    update.restart();
    info = update.getInfo();
    assertEquals("2.8 null", info.getActiveVersion() + " " + info.getPreparedVersion());
    assertEquals("2.8", api.getVersion());
    update.remove("2.8");
    assertTrue(update.getInfo().getVersions().isEmpty());

    // agents: on one server, then rolling on all with a timeout; each agent's installer run is recorded
    TaskResult one = api.updateAgent().on("web1").execute();
    assertEquals("Agent on web1 updated from 2.7 to 2.8, installer execution 1\n", one.getTaskInfoSnapshot().getLog());
    TaskResult rolling = api.updateAgent().on(Arrays.asList("1", "2")).enableRollingUpdate().setTimeout(30).execute();
    assertEquals(Arrays.asList("Agent on web1 updated from 2.8 to 2.8 (rolling, timeout 30 s), installer execution 2",
        "Agent on web2 updated from 2.7 to 2.8 (rolling, timeout 30 s), installer execution 3"), api.getLogLines(rolling.getTaskId()));
    assertEquals("2.8", api.getServer("web2").getAgentVersion());
    List<Long> executions = new ArrayList<Long>();
    for (InstallerExecution e : api.getInstallerExecutions()) {
      executions.add(e.getId());
    }
    assertEquals(Arrays.asList(1L, 2L, 3L), executions);
  }

  @Test
  public void editAndNinjaModes() throws Exception {
    api.upload(cc.war("shop", "1"));
    api.deploy("shop", "1", "/shop", Arrays.asList("web1"));
    assertFalse(api.getApplication("shop").getLocalInfos().get(0).isEditMode());
    ApplicationInfo edited = api.startEditMode("shop", "1");
    assertTrue(edited.getLocalInfos().get(0).isEditMode());
    assertTrue(api.getApplication("shop").getLocalInfos().get(0).isEditMode());
    try {
      api.enableNinjaMode("shop", "1");
      fail();
    } catch (ConcurrentModificationException e) {
      assertEquals("Version 1 of shop is in edit mode", e.getMessage());
    }
    assertFalse(api.finishEditMode("shop", "1", "fixed a typo").getLocalInfos().get(0).isEditMode());
    try {
      api.finishEditMode("shop", "1", "again");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Version 1 of shop is not in edit mode", e.getMessage());
    }
    assertTrue(api.enableNinjaMode("shop", "1").getLocalInfos().get(0).isEditMode());
    assertFalse(api.finishNinjaUpdate("shop", "1", "hot fix").getLocalInfos().get(0).isEditMode());
    try {
      api.startEditMode("shop", "9");
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Version 9 of application shop not found", e.getMessage());
    }
    String history = api.getHistoryAsCsv(null, null);
    assertTrue(history, history.contains(",\"Finished edit mode of shop 1 (reloaded on [web1]): fixed a typo\"\n"));
    assertTrue(history, history.contains(",\"Finished ninja mode of shop 1 (reloaded on [web1]): hot fix\"\n"));
  }

  @Test
  public void security() throws Exception {
    api.createLdapDomain("corp").host("ldap.corp.test", 636, true).manager("cn=admin", "pw").userBase("ou=people")
        .userIdField("uid").execute();
    api.addLdapUser("corp", "alice", "alice.l");
    api.securityOperations().addLdapUser("corp", "bob", "bob.b");
    String history = api.getHistoryAsCsv(null, null);
    assertTrue(history, history.contains(",\"LDAP domain corp created (ldap.corp.test:636)\"\n"));
    assertTrue(history, history.contains(",\"User alice added as alice.l of LDAP domain corp\"\n"));
    assertTrue(history, history.contains(",\"User bob added as bob.b of LDAP domain corp\"\n"));
    try {
      api.createLdapDomain("corp").host("ldap2.corp.test", 389, false).execute();
      fail();
    } catch (Conflict e) {
      assertEquals("LDAP domain corp already exists", e.getMessage());
    }
    try {
      api.addLdapUser("corp", "alice", "other");
      fail();
    } catch (Conflict e) {
      assertEquals("User alice already exists in LDAP domain corp", e.getMessage());
    }
    try {
      api.addLdapUser("nodomain", "carol", "carol");
      fail();
    } catch (NotFound e) {
      assertEquals("LDAP domain nodomain not found", e.getMessage());
    }
    assertNotNull(api.agentTokenOperations());
  }

  @Test
  public void logsAndRecords() throws Exception {
    long start = System.currentTimeMillis() - 1000;
    api.upload(cc.war("blog", "1"));
    File trace = new File(cc.tmp.getRoot(), "trace.txt");
    Files.write(trace.toPath(), "built by ci #7".getBytes("UTF-8"));
    api.uploadTrace(trace, "blog", "1");
    assertEquals("built by ci #7", api.getTrace("blog", "1"));
    assertEquals("built by ci #7", api.getMetadata("blog", "1"));
    Long task = api.deploy("blog", "1", "/blog", Arrays.asList("web2"));
    assertEquals(Arrays.asList("Deployed blog 1 on web2"), api.getLogLines(task));
    assertTrue(api.getHistoryAsCsv(start, null).matches("(?s)time,event\n.*,\"Version 1 of blog uploaded\"\n.*"));
    assertEquals("time,event\n", api.getHistoryAsCsv(0L, 1L));

    api.setUserAgentInfo("Release Tool", "1.2");
    api.getServers();
    assertEquals("Release Tool/1.2", cc.cc.state.lastUserAgent);
  }
}
