package com.talnolio.liverebel.stubs.commandcenter;

import static org.junit.Assert.*;

import com.talnolio.liverebel.api.DuplicationException;
import com.talnolio.liverebel.api.UploadInfo;
import com.talnolio.liverebel.api.impl.CommandCenterImpl;
import com.talnolio.liverebel.api.impl.NotFound;
import com.talnolio.liverebel.util.LiveRebelXml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * uploadVersion(file) against the stand-in: a full upload, a diff against a version the server has
 * (its listing, or a local copy of it), an archive under a single root directory; uploadTmpFile.
 */
public class VersionUploadTest {

  @ClassRule public static StandIn cc = new StandIn();

  @Test
  public void uploadsInFullAndAsDiffs() throws Exception {
    CommandCenterImpl api = cc.client();
    File v1 = cc.war("shop", "1", "a.txt", "a1".getBytes(), "b.txt", "b1".getBytes());
    assertUploaded("shop", "1", api.uploadVersion(v1).execute());
    Map<String, String> v1Entries = entries("shop", "1");

    // against the latest version the server has, by its listing: a.txt changed, b.txt gone, c.txt new
    assertUploaded("shop", "2", api.uploadVersion(cc.war("shop", "2", "a.txt", "a2".getBytes(), "c.txt", "c2".getBytes())).execute());
    assertEquals("{WEB-INF/classes/liverebel.xml=" + xml("shop", "2") + ", a.txt=a2, c.txt=c2}", entries("shop", "2").toString());
    // against a version named
    api.uploadVersion(cc.war("shop", "3", "b.txt", "b1".getBytes())).setBaseVersionId("1").execute();
    assertEquals("{WEB-INF/classes/liverebel.xml=" + xml("shop", "3") + ", b.txt=b1}", entries("shop", "3").toString());
    // against a local copy of version 1: the server patches its own copy
    api.uploadVersion(cc.war("shop", "4", "a.txt", "a1".getBytes(), "b.txt", "b4".getBytes())).setBaseArchive(v1).execute();
    assertEquals("{WEB-INF/classes/liverebel.xml=" + xml("shop", "4") + ", a.txt=a1, b.txt=b4}", entries("shop", "4").toString());
    assertEquals(v1Entries, entries("shop", "1"));
    // in full, under other ids
    assertUploaded("shop", "9", api.uploadVersion(cc.war("x", "0", "a.txt", "a9".getBytes())).setApplicationId("shop").setVersionId("9").setFull(true).execute());
    assertEquals("a9", entries("shop", "9").get("a.txt"));

    // an archive under a single root directory is sent without it
    File site = new File(cc.tmp.getRoot(), "site.zip");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(site));
    zip.putNextEntry(new ZipEntry("site/liverebel/liverebel.xml"));
    zip.write(xml("site", "1").getBytes("UTF-8"));
    zip.putNextEntry(new ZipEntry("site/index.html"));
    zip.write("hi".getBytes("UTF-8"));
    zip.close();
    assertUploaded("site", "1", api.uploadVersion(site).execute());
    assertEquals("{index.html=hi, liverebel/liverebel.xml=" + xml("site", "1") + "}", entries("site", "1").toString());

    // a file for later requests
    File notes = new File(cc.tmp.getRoot(), "notes.txt");
    Files.write(notes.toPath(), "n".getBytes("UTF-8"));
    String ref = api.uploadTmpFile(notes);
    VersionUploads uploads = cc.handler(VersionUploads.class);
    assertEquals("n", new String(uploads.tmpFiles.get(ref), "UTF-8"));
  }

  @Test
  public void diffUploadErrors() throws Exception {
    CommandCenterImpl api = cc.client();
    File base = cc.war("cart", "1", "a.txt", "a1".getBytes(), "b.txt", "b1".getBytes());
    api.uploadVersion(base).execute();
    File v2 = cc.war("cart", "2", "a.txt", "a2".getBytes(), "b.txt", "bX".getBytes());
    try {
      api.uploadVersion(cc.war("cart", "1", "a.txt", "other".getBytes())).execute();
      fail();
    } catch (DuplicationException e) {
      assertEquals("Version 1 of application cart already exists", e.getMessage());
    }
    try {
      api.uploadVersion(v2).setBaseArchive(cc.war("shop", "1")).execute();
      fail();
    } catch (IllegalArgumentException e) {
      assertEquals("Application names must match in both archives, currently: 'shop' and 'cart'", e.getMessage());
    }
    // a base the server does not have: by archive it is an error, by id the version goes in full
    try {
      api.uploadVersion(v2).setBaseArchive(cc.war("cart", "7")).execute();
      fail();
    } catch (NotFound e) {
      assertEquals("Version 7 of application cart not found", e.getMessage());
    }
    assertFalse(api.getApplication("cart").getVersions().contains("2"));
    api.uploadVersion(v2).setBaseVersionId("7").execute();
    assertEquals("{WEB-INF/classes/liverebel.xml=" + xml("cart", "2") + ", a.txt=a2, b.txt=bX}", entries("cart", "2").toString());
  }

  private static void assertUploaded(String app, String version, UploadInfo info) {
    assertEquals(app + " " + version, info.getApplicationId() + " " + info.getVersionId());
  }

  private static String xml(String app, String version) {
    return new LiveRebelXml(app, version, null).getAsXml();
  }

  /** The entries of a version as the stand-in keeps it. */
  private static Map<String, String> entries(String app, String version) throws Exception {
    Map<String, String> result = new TreeMap<String, String>();
    ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(cc.cc.state.apps.get(app).versions.get(version).archive));
    for (ZipEntry e; (e = in.getNextEntry()) != null;) {
      if (!e.isDirectory()) {
        result.put(e.getName(), IOUtils.toString(in, "UTF-8"));
      }
    }
    return result;
  }
}
