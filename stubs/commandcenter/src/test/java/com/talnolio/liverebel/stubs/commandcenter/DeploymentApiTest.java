package com.talnolio.liverebel.stubs.commandcenter;

import static org.junit.Assert.*;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.deployment.Deployment;
import com.talnolio.liverebel.api.deployment.DeploymentOperations;
import com.talnolio.liverebel.api.deployment.application.operation.Operations;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateMode;
import com.talnolio.liverebel.api.deployment.application.updatemode.UpdateModes;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedActions;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedAdd;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedCreate;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedModify;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedMove;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedRelease;
import com.talnolio.liverebel.api.deployment.preparedaction.PreparedUndeploy;
import com.talnolio.liverebel.api.deployment.preparedaction.UpdateInfoDeserializer;
import com.talnolio.liverebel.api.deployment.task.CreateTaskResult;
import com.talnolio.liverebel.api.deployment.task.ReleaseTaskResult;
import com.talnolio.liverebel.api.impl.CommandCenterImpl;
import com.talnolio.liverebel.api.impl.GsonParser;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.util.dto.ActivateAppParamsDto;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The deployment API (deploymentOperations()) against the Command Center stand-in: create, add,
 * expand, release in each update mode, paused updates, move, modify, undeploy, rename, delete; then
 * the rules it rests on.
 */
public class DeploymentApiTest {

  @ClassRule public static StandIn cc = new StandIn();
  static CommandCenterImpl api;

  @BeforeClass
  public static void upload() throws Exception {
    api = cc.client();
    for (String app : new String[] {"shop", "cart"}) {
      for (String v : new String[] {"1", "2", "3"}) {
        api.upload(cc.war(app, v, "WEB-INF/classes/a.txt", (app + v).getBytes()));
      }
    }
    api.upload(cc.war("blog", "1"));
  }

  @Test
  public void deploymentOperations() throws Exception {
    DeploymentOperations ops = api.deploymentOperations();
    PreparedCreate create = ops.startCreate("front");
    create.deploy("shop").setVersionId("1").setContextPath("/shop").selectServersByName("web1");
    CreateTaskResult created = create.execute();
    assertEquals("front", created.get().getName());
    assertEquals("Deployed shop 1 on web1\n", created.getTaskInfoSnapshot().getLog());
    assertEquals(created.getTaskId(), api.getTaskStatus(created.getTaskId()).getId());
    Deployment front = ops.getDeployment("front");
    assertEquals(Collections.singleton("front"), ops.getDeployments().keySet());
    assertEquals("1", front.getApplication("shop").getVersion().getVersionId());

    // add an application and expand one to another server
    PreparedAdd add = front.startAddingApps();
    add.deploy("blog").setVersionId("1").selectAllServers();
    add.expand("shop").selectServersByName("web2");
    assertEquals("Deployed blog 1 on web1\nDeployed blog 1 on web2\nDeployed shop 1 on web2\n",
        add.execute().getTaskInfoSnapshot().getLog());
    assertEquals(new TreeSet<String>(Arrays.asList("blog", "shop")), new TreeSet<String>(front.getApplications().keySet()));
    assertEquals(2, front.getApplication("shop").getServers().size());

    // one release in each update mode
    UpdateMode[] modes = {UpdateModes.newAllAtOnceUpdate().build(), UpdateModes.newOffline().build(),
        UpdateModes.newRolling().build(), UpdateModes.newRollingUpdate().build(),
        UpdateModes.newRollingUpdateNoDrain().build(), UpdateModes.newHotpatch().build()};
    for (int i = 0; i < modes.length; i++) {
      PreparedRelease release = front.startRelease();
      release.update("shop").setVersionId(i % 2 == 0 ? "2" : "3").setMode(modes[i]);
      ReleaseTaskResult result = release.execute();
      assertTrue(result.getTaskInfoSnapshot().isFinished());
      assertTrue(result.getTaskInfoSnapshot().getLog(), result.getTaskInfoSnapshot().getLog().contains(" on web2 (" + modes[i].getName() + ","));
      assertEquals(new HashSet<String>(Arrays.asList(i % 2 == 0 ? "2" : "3")), api.getApplication("shop").getActiveVersions());
    }

    // a paused update is resumed, another is canceled
    PreparedRelease release = front.startRelease();
    release.update("shop").setVersionId("1").setPause(true);
    PausedUpdate paused = release.executeWithPause();
    assertEquals(Collections.singletonList(paused.getId()), api.getRunningPausedUpdateIds());
    assertTrue(api.getTaskStatus(paused.getId()).isPaused());
    assertEquals(paused.getId(), api.getPausedUpdate(paused.getId()).getId());
    assertNull(api.getPausedUpdate(paused.getId() + 100)); // an id the server does not know
    assertTrue(api.resumeUpdate(paused.getId()).getLog().contains("Resumed\nUpdated shop from 3 to 1 on web1"));
    assertEquals(Collections.emptyList(), api.getRunningPausedUpdateIds());
    release = front.startRelease();
    release.update("shop").setVersionId("2").setPause(true);
    Long id = release.executeWithPause().getId();
    assertTrue(api.cancelUpdate(id).isCanceled());
    assertEquals(Collections.singleton("1"), api.getApplication("shop").getActiveVersions());
    try {
      api.getPausedUpdate(id);
      fail();
    } catch (Conflict e) {
      assertEquals("Update is not paused.", e.getMessage());
    }

    // move an application to another deployment, and modify it back
    Deployment back = ops.startCreate("back").execute().get();
    PreparedMove move = front.startMove(back);
    move.moveApp("blog").selectAllServers();
    assertNull(move.execute());
    assertEquals(Collections.singleton("blog"), back.getApplications().keySet());
    PreparedModify modify = PreparedActions.newModify(back, api.getConnection(), new GsonParser(false), api);
    modify.move("blog").onServers(1L).to(front);
    try {
      modify.execute();
      fail();
    } catch (Conflict e) {
      assertEquals("Application blog would stay in deployment back on servers [web2]; an application is in one deployment only", e.getMessage());
    }
    modify = PreparedActions.newModify(back, api.getConnection(), new GsonParser(false), api);
    modify.move("blog").onServers(1L, 2L).to(front);
    assertNull(modify.execute().getTaskId());
    assertEquals(Collections.emptyMap(), back.getApplications());

    // undeploy from one server (through PreparedActions too), rename, delete with what is left in it
    PreparedUndeploy undeploy = PreparedActions.newUndeploy(front, api.getConnection(), new GsonParser(false), api);
    undeploy.undeploy("blog").selectServersByName("web2");
    assertEquals("Undeployed blog from web2\n", undeploy.execute().getTaskInfoSnapshot().getLog());
    assertEquals(Collections.singleton("1"), api.getApplication("blog").getActiveVersionPerServer().keySet());
    ops.rename(back, "spare");
    assertEquals(new TreeSet<String>(Arrays.asList("front", "spare")), new TreeSet<String>(ops.getDeployments().keySet()));
    ops.delete(front);
    assertEquals(Collections.emptySet(), api.getApplication("shop").getActiveVersions());
    assertEquals(Collections.emptySet(), api.getApplication("blog").getActiveVersions());
  }
}
