/*
 * Builds an update-script store from a JSON description and checks how scripts are found, run and
 * repacked. The description has perUpdate and perServer lists. Each item names an event and a
 * script of type inlined, file or archive, where an archive entry is the archive path, "!/" and
 * the entry name; an item may also carry an undoscript. A MODE_ALL parse with no archive reads the
 * file and archive scripts from their paths, and the store then offers them repacked into one
 * archive. A MODE_PER_SERVER parse can read that archive alone.
 */
package com.talnolio.liverebel.util.exec;

import static com.talnolio.liverebel.util.ArchiveToolsTest.zip;
import static org.junit.Assert.*;

import com.talnolio.liverebel.util.SpaceUtil;
import com.talnolio.liverebel.util.exec.impl.MapBasedUpdateScriptStore;
import com.talnolio.liverebel.util.exec.impl.UpdateScriptStoreDescription;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.zip.ZipUtil;

public class ScriptStoreTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void tearDown() {
    // Resets the process-wide temporary directory, so later tests don't use the test folder that
    // the rule removes.
    SpaceUtil.setDefaultTmpDir(null);
  }

  /**
   * Asserts that there is exactly one script and returns it.
   */
  private static Script only(Collection<Script> scripts) {
    assertEquals(1, scripts.size());
    return scripts.iterator().next();
  }

  private String describe() throws Exception {
    File hide = tmp.newFile("hide.sh");
    FileUtils.writeStringToFile(hide, "#!/bin/sh\necho hiding\n", "UTF-8");
    File archive = zip(tmp.newFile("scripts.zip"), "bin/final.sh", "#!/bin/sh\necho final\n");
    // The description has three items: an inlined init script with a 5000 ms timeout, a file
    // script under the appHidden alias with an inlined undo script, and a per-server archive
    // script for FINALLY, written in upper case.
    return "{\"perUpdate\": ["
        + "{\"event\": \"init\", \"script\": {\"type\": \"inlined\", \"entry\": \"#!/bin/sh\\necho init $X\\n\", \"timeout\": 5000}},"
        + "{\"event\": \"appHidden\", \"script\": {\"type\": \"file\", \"entry\": \"" + hide.getAbsolutePath() + "\"},"
        + " \"undoscript\": {\"type\": \"inlined\", \"entry\": \"#!/bin/sh\\necho undo\\n\"}}],"
        + "\"perServer\": ["
        + "{\"event\": \"FINALLY\", \"script\": {\"type\": \"archive\", \"entry\": \"" + archive.getAbsolutePath() + "!/bin/final.sh\"}}]}";
  }

  @Test
  public void descriptionGivesScriptsByEventAndRunsThem() throws Exception {
    SpaceUtil.setDefaultTmpDir(tmp.getRoot());
    String desc = describe();
    MapBasedUpdateScriptStore store = UpdateScriptStoreDescription.parse(UpdateScriptStoreDescription.MODE_ALL, desc, null);
    // getDescription returns the text it was parsed from, unchanged.
    assertEquals(desc, store.getDescription());

    Script init = only(store.getScripts(ScriptEventType.INIT, true));
    assertEquals(5000, init.getTimeout());
    // The inlined body echoes $X, so Env X=7 gives "init 7".
    assertEquals("init 7\n", ScriptExecutionUtil.execute(tmp.newFolder("run"), new Env("X", "7"), init));

    // one alias serves several event types; undo scripts kept apart
    Script hide = only(store.getScripts(ScriptEventType.BLOCKED_BEFORE_UPDATE, true));
    // The same Script instance serves BLOCKED_BEFORE_UPDATE and BEFORE_UNDEPLOY, both reached
    // through the single appHidden item.
    assertSame(hide, only(store.getScripts(ScriptEventType.BEFORE_UNDEPLOY, true)));
    assertEquals("hide.sh", hide.getName());
    // No timeout is given for this script, so 3600000 ms (one hour) applies.
    assertEquals(3600000, hide.getTimeout());
    assertEquals("#!/bin/sh\necho undo\n", only(store.getUndoScripts(ScriptEventType.BEFORE_UNDEPLOY, true)).getSourceString());
    assertTrue(store.getUndoScripts(ScriptEventType.INIT, true).isEmpty());

    // per-server scripts are not per-update ones; the event name is matched ignoring case
    assertTrue(store.getScripts(ScriptEventType.INIT, false).isEmpty());
    assertTrue(store.getScripts(ScriptEventType.FINALLY, true).isEmpty());
    // In the MODE_ALL store, this per-server item is looked up as FINALLY_LOCAL with the
    // per-update flag false.
    Script fin = only(store.getScripts(ScriptEventType.FINALLY_LOCAL, false));
    assertTrue(fin.hasValidSource());
    assertEquals("#!/bin/sh\necho final\n", fin.getSourceString());

    // file and archive scripts are repacked into one archive, under names by scope and event
    File repacked = store.getEntriesArchive();
    // Repacked entries are named liverebel/scripts, then the scope, the event as written in the
    // description, and the file name.
    assertTrue(ZipUtil.containsEntry(repacked, "liverebel/scripts/perUpdate/appHidden/hide.sh"));
    assertEquals("#!/bin/sh\necho final\n", new String(ZipUtil.unpackEntry(repacked, "liverebel/scripts/perServer/FINALLY/final.sh"), "UTF-8"));

    // read back from that archive alone
    MapBasedUpdateScriptStore fromArchive = UpdateScriptStoreDescription.parse(UpdateScriptStoreDescription.MODE_PER_SERVER, desc, repacked);
    // MODE_PER_SERVER leaves out the perUpdate items, and scripts are read from the given archive.
    assertTrue(fromArchive.getScripts(ScriptEventType.INIT, true).isEmpty());
    // Here the per-server script is found as FINALLY, not as FINALLY_LOCAL as in the MODE_ALL
    // store.
    assertEquals("#!/bin/sh\necho final\n", only(fromArchive.getScripts(ScriptEventType.FINALLY, false)).getSourceString());
  }

  @Test
  public void badDescriptionsAndEventNames() {
    List<String> bad = new ArrayList<String>();
    bad.add("not json");
    // The bad descriptions are, in order: not JSON, an item without an event, an unknown script
    // type, and an archive entry without the "!/" separator.
    bad.add("{\"perUpdate\": [{\"script\": {\"type\": \"inlined\", \"entry\": \"x\"}}]}");
    bad.add("{\"perUpdate\": [{\"event\": \"init\", \"script\": {\"type\": \"ftp\", \"entry\": \"x\"}}]}");
    bad.add("{\"perUpdate\": [{\"event\": \"init\", \"script\": {\"type\": \"archive\", \"entry\": \"a.zip/x.sh\"}}]}");
    for (String desc : bad) {
      try {
        UpdateScriptStoreDescription.parse(UpdateScriptStoreDescription.MODE_ALL, desc, null);
        fail(desc);
      } catch (IllegalArgumentException expected) {
      }
    }
    // valueOf takes the constant name in any case, but an alias such as appUp is rejected.
    assertSame(ScriptEventType.AFTER_DEPLOY, ScriptEventType.valueOf("after_deploy"));
    try {
      ScriptEventType.valueOf("appUp"); // an alias is no type name
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
