package com.talnolio.liverebel.stubs.commandcenter;

import static org.junit.Assert.*;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.CommandCenterFactory;
import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.impl.CommandCenterImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.junit.ClassRule;
import org.junit.Test;

/** The client API's server calls against the stand-in, and the id-or-name rule the String forms rest on. */
public class ApiServersTest {

  @ClassRule public static StandIn cc = new StandIn();

  /** The client API in this JVM, trusting the stand-in's certificate by its public key. */
  static CommandCenterImpl api(StandIn cc) throws Exception {
    byte[] cert = Files.readAllBytes(new File(cc.tmp.getRoot(), "cc.cer").toPath());
    return (CommandCenterImpl) new CommandCenterFactory().setUrl(cc.url()).authenticate("admin", "secret")
        .setCertPublicKey(Base64.getEncoder().encodeToString(cert)).newCommandCenter();
  }

  @Test
  public void serverCalls() throws Exception {
    CommandCenter api = api(cc);
    assertTrue(api.isAlive());
    assertEquals("2.7", api.getVersion());
    assertEquals("web1", api.getServer("1").getName());
    assertEquals(Long.valueOf(2), api.getServer("web2").getId());
    assertNull(api.getServer("nosuch"));

    assertEquals("web2b", api.renameServer(2L, " web2b ").getName());
    assertEquals(Long.valueOf(2), api.getServer("web2b").getId());
    try {
      api.renameServer(2L, "web1");
      fail();
    } catch (Conflict expected) {
    }

    assertTrue(api.restartServer(1L));
    assertTrue(((CommandCenterImpl) api).restartServer(1L, true));
    assertFalse(api.restartServer(99L));
    assertEquals(Arrays.asList("restarted", "restart scheduled"), events().get(1L));

    // with hotpatching off on one server no server is reloaded
    assertTrue(api.setHotpatchingEnabled("web2b", false));
    assertFalse(api.setHotpatchingEnabled("2", false));
    try {
      api.reloadServers(Arrays.asList(1L, 2L), 5, "comment");
      fail();
    } catch (Conflict expected) {
      assertTrue(expected.getMessage().contains("web2b"));
    }
    assertEquals(2, events().get(1L).size());
    assertTrue(api.setHotpatchingEnabled("2", true));
    api.reloadServers(Arrays.asList(1L, 2L), 5, "comment");
    assertEquals("reloaded (comment, 5 s)", events().get(2L).get(0));

    api.resyncApplicationsData(Arrays.asList(1L, 2L));
    api.removeServer(2L);
    assertEquals(1, api.getServers().size());
    assertNull(api.getServer("2"));
    try {
      api.removeServer(2L);
      fail();
    } catch (com.talnolio.liverebel.api.Error expected) {
      assertEquals(404, expected.getStatus());
    }
    api.close();
  }

  private static java.util.Map<Long, java.util.List<String>> events() {
    return cc.handler(ServersAndGroups.class).events;
  }

  @Test
  public void idsOrNames() throws Exception {
    CommandCenterImpl api = api(cc);
    // numbers are taken as ids unread, names then JVM ids looked up; order and repeats kept
    assertEquals(Arrays.asList(7L, 1L, 1L), api.getServerIdsFromIdsOrNames(Arrays.asList("7", "web1", "jvm-web1")));
    assertNull(api.getServerIdsFromIdsOrNames(null));
    try {
      api.getServerIdsFromIdsOrNames(Collections.singletonList("nosuch"));
      fail();
    } catch (RuntimeException expected) {
      assertTrue(expected.getMessage().startsWith("Expecting serverId to be of type Long, got 'nosuch'"));
    }
    try {
      api.setHotpatchingEnabled("nosuch", true);
      fail();
    } catch (RuntimeException expected) {
      assertTrue(expected.getMessage().contains("'nosuch'"));
    }
    try {
      api.renameServer(1L, "  ");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    api.close();
  }
}
