package com.talnolio.liverebel.stubs.commandcenter;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.junit.ClassRule;
import org.junit.Test;
import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

/**
 * lr-cli's servers, upload, apps, vers, active and remove against the Command Center stand-in over
 * verified TLS, and the error paths of sign-in, trust and the server's answers.
 */
public class LrCliReadTest {

  @ClassRule public static StandIn cc = new StandIn();

  @Test
  public void serversListsTheServersTheStandInStandsFor() throws Exception {
    assertEquals("1\n2\n", cc.cli("servers"));
    assertEquals("serverId\tconnected\tdaemonConnected\trefreshed\tname\n1\ttrue\ttrue\ttrue\tweb1\n2\ttrue\ttrue\ttrue\tweb2\n",
        cc.cli("-v", "servers", "-detailed"));
  }

  @Test
  public void uploadAppsVersAndRemove() throws Exception {
    assertEquals("SUCCESS\n", cc.cli("upload", "-file", cc.war("cart", "1").getPath()));
    assertEquals("SUCCESS\n", cc.cli("upload", "-file", cc.war("cart", "2").getPath()));
    // the archive is sent under other ids
    assertEquals("SUCCESS\n", cc.cli("upload", "-file", cc.war("cart", "2").getPath(), "-app", "other", "-ver", "9"));
    assertEquals("FAILURE: Version 2 of application cart already exists\n", cc.cli("upload", "-file", cc.war("cart", "2").getPath()));
    assertEquals(1, cc.code);

    // a tar.gz is converted to a zip before it is sent
    File tgz = new File(cc.tmp.getRoot(), "cart-3.tar.gz");
    TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(tgz)));
    byte[] xml = "<application><name>cart</name><version>3</version></application>".getBytes("UTF-8");
    TarArchiveEntry entry = new TarArchiveEntry("liverebel.xml");
    entry.setSize(xml.length);
    tar.putArchiveEntry(entry);
    tar.write(xml);
    tar.closeArchiveEntry();
    tar.close();
    assertEquals("SUCCESS\n", cc.cli("upload", "-file", tgz.getPath()));
    // a zip's liverebel/liverebel.xml, the one read first, takes the ids given
    File zip = new File(cc.tmp.getRoot(), "cart-3.zip");
    ZipUtil.pack(new ZipEntrySource[] {new ByteSource("liverebel/liverebel.xml", xml)}, zip);
    assertEquals("SUCCESS\n", cc.cli("upload", "-file", zip.getPath(), "-app", "other", "-ver", "8"));

    String apps = cc.cli("-v", "apps");
    assertTrue(apps, apps.contains("Application: cart\nVersions:    1, 2, 3\nActive:      \n"));
    assertTrue(apps, apps.contains("Application: other\nVersions:    8, 9\n"));
    assertEquals("1\n2\n3\n", cc.cli("vers", "-app", "cart"));
    assertTrue(cc.cli("vers", "-app", "cart", "-detailed").matches("(?s)1\t\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\tfalse\n2\t.*\tfalse\n3\t.*"));
    assertEquals("", cc.cli("active", "-app", "cart"));
    assertEquals("", cc.cli("vers", "-app", "cart", "-active"));

    assertEquals("SUCCESS\n", cc.cli("remove", "-app", "cart", "-ver", "1"));
    assertEquals("2\n3\n", cc.cli("vers", "-app", "cart"));
    assertEquals("SUCCESS\n", cc.cli("remove", "-app", "other"));
    assertFalse(cc.cli("apps").contains("other"));
  }

  @Test
  public void errorPaths() throws Exception {
    assertEquals("ERROR! Unknown application 'nosuch'\n", cc.cli("vers", "-app", "nosuch"));
    assertEquals(9, cc.code);
    assertEquals("ERROR! Unknown application 'nosuch'\n", cc.cli("active", "-app", "nosuch"));
    assertEquals(9, cc.code);

    cc.run(true, "", "-url", cc.url(), "-username", "admin", "-password", "wrong", "servers");
    assertEquals(11, cc.code);
    assertEquals("ERROR! Access denied, invalid username or password.\nFollowing arguments were used: \nurl = " + cc.url()
        + "\nusername = admin\npassword = ****\n\n", cc.out);
    // the token is sent as the client sends it, and accepted
    assertEquals("1\n2\n", cc.run(true, "", "-url", cc.url(), "-token", "tok", "servers"));
    cc.run(true, "", "-url", cc.url(), "-token", "nope", "servers");
    assertEquals(11, cc.code);
    assertTrue(cc.out.contains("token = ****"));

    // without the trust store the certificate is not trusted
    cc.run(false, "", "-url", cc.url(), "-username", "admin", "-password", "secret", "servers");
    assertEquals(14, cc.code);
    assertTrue(cc.out, cc.out.startsWith("ERROR! Unable to connect to server."));
  }
}
