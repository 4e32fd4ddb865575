package com.talnolio.liverebel.stubs.commandcenter;

import static com.talnolio.liverebel.stubs.commandcenter.LrCliUpdateTest.hello;
import static org.junit.Assert.*;

import com.talnolio.liverebel.api.CommandCenter;
import com.talnolio.liverebel.api.Conflict;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * lr-cli's diff, setmeta/getmeta, upload with metadata and as a difference from an earlier
 * archive, and lastsync against the Command Center stand-in.
 */
public class LrCliVersionsTest {

  @ClassRule public static StandIn cc = new StandIn();

  private static final String CLASS = "WEB-INF/classes/Hello.class";

  @Test
  public void diffPrintsCompatibilityAndExitsWithItsLevel() throws Exception {
    cc.cli("upload", "-file", cc.war("shop", "1", CLASS, hello("hi", null)).getPath());
    cc.cli("upload", "-file", cc.war("shop", "2", CLASS, hello("hello", null)).getPath());
    cc.cli("upload", "-file", cc.war("shop", "3", CLASS, hello("hi", null, "count")).getPath());
    cc.cli("upload", "-file", cc.war("shop", "4", CLASS, hello("hi", "java/lang/Runnable")).getPath());

    assertEquals("Compatible\n", cc.cli("diff", "-app", "shop", "-from", "1", "-to", "2"));
    assertEquals(0, cc.code);
    assertEquals("Compatible with warnings\n", cc.cli("diff", "-app", "shop", "-from", "1", "-to", "3"));
    assertEquals(1, cc.code);
    assertEquals("Incompatible\n", cc.cli("diff", "-app", "shop", "-from", "1", "-to", "4"));
    assertEquals(2, cc.code);
    assertEquals("Unchanged\n", cc.cli("diff", "-app", "shop", "-from", "4", "-to", "4"));
    assertEquals(0, cc.code);

    // -v prints the comparison, -full asks for the list of differences
    assertEquals("Compatibility: Incompatible\n", cc.cli("-v", "diff", "-app", "shop", "-from", "1", "-to", "4"));
    assertEquals(0, cc.code);
    assertEquals("Compatibility: Compatible with warnings\n\nCHANGED\tWEB-INF/classes/Hello.class\n - INFO\tChanged class\t\n\n"
        + "  ADDED\tcount : int\n   - WARNING\tNew instance field\tNew instance field will not be initialized on the existing objects.\n\n"
        + "CHANGED\tWEB-INF/classes/liverebel.xml\n - INFO\tChanged resource\t\n",
        cc.cli("-v", "diff", "-app", "shop", "-from", "1", "-to", "3", "-full"));
  }

  @Test
  public void metadataAndDiffUpload() throws Exception {
    File meta = new File(cc.tmp.getRoot(), "meta.txt");
    FileUtils.writeStringToFile(meta, "built by job 42", "UTF-8");
    byte[] big = new byte[50000];
    new Random(1).nextBytes(big);
    byte[] bigger = big.clone();
    bigger[100] ^= 1;
    File v1 = cc.war("big", "1", "lib/data.bin", big, "old.txt", "x".getBytes());
    assertEquals("SUCCESS\n", cc.cli("upload", "-file", v1.getPath()));
    assertEquals("SUCCESS\n", cc.cli("setmeta", "-file", meta.getPath(), "-app", "big", "-ver", "1"));
    assertEquals("#############################################################\nMetadata for Application: big version 1:\n"
        + "#############################################################\nbuilt by job 42\n"
        + "#############################################################\nEnd of metadata\n"
        + "#############################################################\nSUCCESS\n", cc.cli("getmeta", "-app", "big", "-ver", "1"));

    // only the difference is sent; the stand-in rebuilds version 2 from version 1
    File v2 = cc.war("big", "2", "lib/data.bin", bigger, "new.txt", "y".getBytes());
    assertEquals("SUCCESS\nSUCCESS\n", cc.cli("upload", "-file", v2.getPath(), "-diff-from", v1.getPath(), "-metadata", meta.getPath()));
    assertEquals("1\n2\n", cc.cli("vers", "-app", "big"));
    assertTrue(cc.cli("getmeta", "-app", "big", "-ver", "2").contains("\nbuilt by job 42\n"));
    File rebuilt = new File(cc.tmp.getRoot(), "rebuilt.zip");
    Files.write(rebuilt.toPath(), cc.cc.state.apps.get("big").versions.get("2").archive);
    try (ZipFile sent = new ZipFile(v2); ZipFile made = new ZipFile(rebuilt)) {
      assertEquals(sent.size(), made.size());
      for (ZipEntry e : java.util.Collections.list(sent.entries())) {
        assertArrayEquals(e.getName(), IOUtils.toByteArray(sent.getInputStream(e)), IOUtils.toByteArray(made.getInputStream(made.getEntry(e.getName()))));
      }
    }
    assertFalse(new File(cc.tmp.getRoot(), "big-2.diff").exists());

    assertEquals("FAILURE: Version 2 of application big already exists\n",
        cc.cli("upload", "-file", v2.getPath(), "-diff-from", v1.getPath()));
    // a difference made from another base can't be applied
    File other = cc.war("big", "1", "lib/data.bin", bigger);
    String out = cc.cli("upload", "-file", cc.war("big", "3", "lib/data.bin", big).getPath(), "-diff-from", other.getPath());
    assertTrue(out, out.startsWith("FAILURE: The diff can't be applied to version 1 of big"));
    assertEquals(1, cc.code);
  }

  @Test
  public void lastsyncPrintsTheLastFailoverSynchronisation() throws Exception {
    String out = cc.cli("lastsync");
    assertEquals(12, cc.code);
    assertTrue(out, out.contains("Message: No failover synchronisation has been made"));

    CommandCenter api = cc.client();
    int closedPort;
    try (ServerSocket s = new ServerSocket(0)) {
      closedPort = s.getLocalPort();
    }
    assertTrue(api.registerAsFailover("https://localhost:" + closedPort, 5, "admin"));
    assertFalse(api.checkPrimaryAlive());
    try {
      api.syncWithFailover();
      fail();
    } catch (Conflict e) {
      assertEquals("Primary Command Center https://localhost:" + closedPort + " is not reachable", e.getMessage());
    }
    assertTrue(api.registerAsFailover(cc.url(), 5, "admin"));
    assertTrue(api.checkPrimaryAlive());
    long before = System.currentTimeMillis();
    api.syncWithFailover();
    long synced = Long.parseLong(cc.cli("lastsync").trim());
    assertTrue(synced >= before && synced <= System.currentTimeMillis());
    assertEquals(synced, api.getLastFailoverSyncTime().getTime());
  }
}
