package com.talnolio.liverebel.stubs.commandcenter;

import static org.junit.Assert.*;

import com.talnolio.liverebel.api.ServerGroup;
import com.talnolio.liverebel.api.ServerGroupOperations;
import com.talnolio.liverebel.api.ServerInfo;
import com.talnolio.liverebel.api.impl.CommandCenterImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.ClassRule;
import org.junit.Test;

/** Server groups through the client API: 019's calls, the group operations, their checks, deploying to a group. */
public class ApiGroupsTest {

  @ClassRule public static StandIn cc = new StandIn();

  @Test
  public void groupsAndDeployingToThem() throws Exception {
    CommandCenterImpl api = ApiServersTest.api(cc);
    assertTrue(api.createGroup("shop", "all shop servers", Collections.<String>emptyList()));
    assertFalse(api.createGroup("shop", null, null));
    assertTrue(api.createGroup("front", null, Arrays.asList("web1")));
    assertTrue(api.addServersToGroup("shop", Arrays.asList("2")));
    assertFalse(api.addServersToGroup("shop", Arrays.asList("web2")));
    assertTrue(api.addGroupChild("shop", "front"));
    assertFalse(api.addGroupChild("front", "shop")); // not inside its own child

    assertEquals(Arrays.asList("shop"), names(api.getAllGroups()));
    ServerGroup shop = api.getGroups("shop").get(0);
    assertEquals("all shop servers", shop.getDescription());
    assertEquals("web2", shop.getServers().get(0).getName());
    assertEquals(Arrays.asList("front"), names(shop.getChildren()));
    assertEquals("web1", shop.getChildren().get(0).getServers().get(0).getName());
    assertEquals(shop.getChildren().get(0).getId(), api.expandGroup("front").get(0).getParentGroupId());
    assertEquals(Arrays.asList(2L, 1L), ids(api.expandGroup("shop")));
    ServerGroupOperations ops = api.serverGroupOperations();
    assertEquals(Arrays.asList(shop.getId()), ops.getGroupAncestorsIds(ops.getGroup("front").getId()));

    // deploying to a group reaches the servers of it and of its children
    api.upload(cc.war("cart", "1"));
    api.deploy("cart", "1", "/cart", null, Arrays.asList("shop"));
    assertEquals(Arrays.asList(2L, 1L), new ArrayList<Long>(api.getApplication("cart").getLocalInfosMap().keySet()));
    api.undeploy("cart", null, Arrays.asList("front"));
    assertEquals(Arrays.asList(2L), new ArrayList<Long>(api.getApplication("cart").getLocalInfosMap().keySet()));

    assertTrue(api.removeServersFromGroup("shop", Arrays.asList("web2")));
    assertFalse(api.removeServersFromGroup("shop", Arrays.asList("web2")));
    assertTrue(api.removeGroupChild("shop", "front"));
    assertFalse(api.removeGroupChild("shop", "front"));
    assertEquals(Arrays.asList("shop", "front"), names(api.getAllGroups()));
    assertTrue(api.deleteGroup("shop"));
    assertFalse(api.deleteGroup("shop"));
    assertEquals(Arrays.asList("front"), names(api.getAllGroups()));
    api.close();
  }

  @Test
  public void groupChecks() throws Exception {
    CommandCenterImpl api = ApiServersTest.api(cc);
    ServerGroupOperations ops = api.serverGroupOperations();
    String name32 = StringUtils.repeat("n", 32);
    String[][] rejected = {{null, null}, {"", null}, {name32 + "n", null}, {"g", StringUtils.repeat("d", 96)}};
    for (String[] nameAndDescription : rejected) {
      try {
        ops.createGroup(nameAndDescription[0], nameAndDescription[1], null);
        fail(Arrays.toString(nameAndDescription));
      } catch (IllegalArgumentException expected) {
      }
    }
    ops.createGroup(name32, StringUtils.repeat("d", 95), null);
    assertEquals(name32, ops.getGroup(name32).getName());
    for (Runnable call : Arrays.<Runnable>asList(
        () -> ops.moveServersToGroup(name32),
        () -> ops.moveServersOutOfParentGroups(),
        () -> ops.getGroups(name32 + "n"),
        () -> ops.expandGroup(null))) {
      try {
        call.run();
        fail();
      } catch (IllegalArgumentException expected) {
      }
    }
    // a name made of spaces passes the check and the Command Center finds no such group
    try {
      api.addServersToGroup(" ", Arrays.asList("web1"));
      fail();
    } catch (com.talnolio.liverebel.api.Error expected) {
      assertEquals(404, expected.getStatus());
    }
    ops.deleteGroup(name32);
    api.close();
  }

  private static List<String> names(List<ServerGroup> groups) {
    List<String> result = new ArrayList<String>();
    for (ServerGroup g : groups) {
      result.add(g.getName());
    }
    return result;
  }

  private static List<Long> ids(List<ServerInfo> servers) {
    List<Long> result = new ArrayList<Long>();
    for (ServerInfo s : servers) {
      result.add(s.getId());
    }
    return result;
  }
}
