package com.talnolio.liverebel.stubs.commandcenter;

import static org.junit.Assert.*;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.DeploymentOperations;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;
import com.talnolio.liverebel.api.deployment.application.updatemode.TimeoutingMode;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateMode;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateModes;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedActions;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedCreate;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedModify;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedRelease;
import com.talnolio.liverebel.api.deployment.preparedaction.UpdateInfoDeserializer;
import com.talnolio.liverebel.api.deployment.task.CreateTaskResult;
import com.talnolio.liverebel.api.impl.CommandCenterImpl;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.util.dto.ActivateAppParamsDto;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The rules the deployment API rests on: the update mode chosen and its timeouts as sent, the pause
 * rules of a release, the checks made before an operation is sent and how it is sent, task results.
 */
public class DeploymentRulesTest {

  @ClassRule public static StandIn cc = new StandIn();
  static CommandCenterImpl api;
  static DeploymentOperations ops;
  static Deployment shop;

  @BeforeClass
  public static void deploy() throws Exception {
    api = cc.client();
    api.upload(cc.war("cart", "1"));
    api.upload(cc.war("cart", "2"));
    ops = api.deploymentOperations();
    PreparedCreate create = ops.startCreate("shop");
    create.deploy("cart").setVersionId("1").selectAllServers();
    shop = create.execute().get();
  }

  @Test
  public void updateModeTimeoutsAsSent() {
    // defaults, a negative timeout keeps the default, zero is kept
    assertEquals(30, UpdateModes.newOffline().withConnectionTimeout(-5).build().getTimeout());
    assertEquals(0, UpdateModes.newAllAtOnceUpdate().withConnectionTimeout(0).build().getTimeout());
    assertEquals(3600, UpdateModes.newRolling().build().getTimeout());
    assertEquals(3600, UpdateModes.newRollingUpdate().withSessionDrainTimeout(-1).build().getTimeout());
    assertEquals(30, UpdateModes.newHotpatch().build().getTimeout());
    assertEquals(1, UpdateModes.newRollingUpdateNoDrain().build().getNumberOfNodes());
    // by name, with its own default or the timeout given
    assertEquals(UpdateModes.newRollingUpdate().build(), UpdateModes.getUpdateMode("ROLLING_UPDATE", null));
    assertEquals(45, ((TimeoutingMode) UpdateModes.getUpdateMode("HOTPATCH", 45)).getTimeout());
    try {
      UpdateModes.getUpdateMode("FAST", null);
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Unknown UpdateMode for name 'FAST'", e.getMessage());
    }
    // what an update sends: the mode's name, its timeout (none for no-drain), its nodes (no-drain only)
    Object[][] sent = {
        {UpdateModes.newOffline().build(), "OFFLINE", 30, null},
        {UpdateModes.newAllAtOnceUpdate().withConnectionTimeout(5).build(), "ALL_AT_ONCE_UPDATE", 5, null},
        {UpdateModes.newRolling().withSessionDrainTimeout(60).build(), "ROLLING", 60, null},
        {UpdateModes.newRollingUpdate().build(), "ROLLING_UPDATE", 3600, null},
        {UpdateModes.newRollingUpdateNoDrain().withNumberOfNodes(2).build(), "ROLLING_UPDATE_NO_DRAIN", 0, 2},
        {UpdateModes.newHotpatch().withRequestTimeout(7).build(), "HOTPATCH", 7, null}};
    for (Object[] s : sent) {
      ActivateAppParamsDto dto = Operations.newUpdateOperation(shop, "cart", api).setVersionId("2").setMode((UpdateMode) s[0]).toDto();
      assertEquals(s[1], dto.mode.name);
      assertEquals(s[2], dto.timeoutSeconds);
      assertEquals(s[3], dto.numberOfNodesAtATime);
      assertEquals(Arrays.asList("1", "2"), new java.util.ArrayList<String>(new java.util.TreeSet<String>(dto.serverIds)));
    }
    // an update with no mode set is offline
    assertEquals("OFFLINE", Operations.newUpdateOperation(shop, "cart", api).setVersionId("2").toDto().mode.name);
  }

  @Test
  public void releasePauseRules() {
    int tasks = cc.cc.state.deployments.tasks.size();
    final PreparedRelease paused = shop.startRelease();
    paused.update("cart").setVersionId("2").setPause(true);
    final PreparedRelease plain = shop.startRelease();
    plain.update("cart").setVersionId("2");
    assertFails(IllegalStateException.class, "Use executeWithPause() instead of execute()", () -> paused.execute());
    assertFails(IllegalStateException.class, "Use startWithPause() instead of start()", () -> paused.start());
    assertFails(IllegalStateException.class, "Can't execute update with pause", () -> plain.executeWithPause());
    assertFails(IllegalStateException.class, "Can't start update with pause", () -> plain.startWithPause());
    assertFails(IllegalArgumentException.class, "Deployment shop does not contain application with id blog", () -> plain.update("blog"));
    assertFails(UnsupportedOperationException.class, "does not allow selecting servers", () -> plain.update("cart").selectAllServers());
    // none of these was sent
    assertEquals(tasks, cc.cc.state.deployments.tasks.size());
  }

  @Test
  public void operationsAreCheckedThenSentWithTheirFiles() throws Exception {
    // an operation that fails its check stops the whole request
    PreparedCreate create = ops.startCreate("other");
    create.deploy("cart").setVersionId("2").selectServersById(2L);
    create.deploy("blog").selectAllServers();
    assertFails(IllegalArgumentException.class, "Version not set for application 'blog'", () -> create.execute());
    assertFalse(ops.getDeployments().containsKey("other"));
    assertFails(IllegalArgumentException.class, "Deployment shop already exists", () -> ops.startCreate("shop"));
    final PreparedModify modify = PreparedActions.newModify(shop, api.getConnection(), new GsonParser(false), api);
    modify.move("cart").onServers(1L);
    assertFails(IllegalStateException.class, "Target deployment for this modify operation is not specified", () -> modify.execute());
    assertFails(IllegalStateException.class, "No deployment applications configured for move", () -> shop.startMove(shop).execute());

    // a file of an operation goes to the server first; the operation names it by the reference it got
    File scripts = new File(cc.tmp.getRoot(), "scripts.zip");
    Files.write(scripts.toPath(), "scripts".getBytes("UTF-8"));
    PreparedRelease release = shop.startRelease();
    release.update("cart").setVersionId("2").setScriptEntriesArchive(scripts);
    release.execute();
    VersionUploads uploads = cc.handler(VersionUploads.class);
    assertEquals("scripts", new String(uploads.tmpFiles.get("tmp-1"), "UTF-8"));
    assertEquals(1, uploads.tmpFiles.size());
  }

  @Test
  public void taskResults() {
    // an empty deployment is made without a task
    CreateTaskResult empty = ops.startCreate("empty").execute();
    assertEquals("empty", empty.get().getName());
    assertNull(empty.getTaskInfoSnapshot());
    assertTrue(ops.getDeployments().containsKey("empty"));
    // a task that reports warnings or errors is a conflict carrying its log
    UpdateInfoDeserializer tasks = new UpdateInfoDeserializer(new GsonParser(false));
    assertEquals(Long.valueOf(4), tasks.getUpdateInfo("{\"id\":4,\"finished\":true,\"log\":\"done\"}").getId());
    assertFails(Conflict.class, "Error occurred during version update: \nslow", () -> tasks.getUpdateInfo("{\"id\":4,\"warnings\":true,\"log\":\"slow\"}"));
    assertFails(Conflict.class, "Critical error occurred during version update: \nbroken",
        () -> tasks.getUpdateInfo("{\"id\":4,\"errors\":true,\"warnings\":true,\"log\":\"broken\"}"));
  }

  private static void assertFails(Class<? extends Exception> type, String message, Callable<?> call) {
    try {
      call.call();
      fail("no " + type.getSimpleName());
    } catch (Exception e) {
      assertTrue(e.toString(), type.isInstance(e) && e.getMessage().contains(message));
    }
  }
}
