/*
 * Runs lr-cli's Main in a child java process with this test's class path, started in an empty
 * temporary folder with standard error merged into standard output. The tests then compare the
 * exact output and exit code. They cover usage and help output, option errors and missing
 * credentials (27), name and version read from an archive's liverebel.xml, and an unreachable
 * server (14). The last test calls OverrideLiveRebelXmlUtil directly to check how archives are
 * copied with a new or changed liverebel.xml.
 */
package com.talnolio.liverebel.cli;

import static org.junit.Assert.*;

import com.talnolio.liverebel.util.LiveApplicationUtil;
import com.talnolio.liverebel.util.LiveRebelXml;
import com.talnolio.liverebel.util.OverrideLiveRebelXmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.zip.ZipUtil;

/**
 * lr-cli as a user runs it: Main in its own JVM (it ends with System.exit), output and exit code.
 */
public class MainTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Exit code and combined output of the latest run; each call to run overwrites both.
   */
  private int code;
  private String out;

  private void run(String... args) throws Exception {
    // The java launcher of the running JVM's own installation, so the child runs on the same Java
    // as the test.
    List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), Main.class.getName()));
    cmd.addAll(Arrays.asList(args));
    // run where no lr-cli.properties lies
    Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
    // Closing the child's input gives it end of stream at once if it tries to read.
    p.getOutputStream().close();
    // The output is read to its end before waitFor, so the child cannot stall on a full output
    // pipe while the test waits for it to exit.
    out = IOUtils.toString(p.getInputStream(), "UTF-8");
    code = p.waitFor();
  }

  private File archive(String name, String xmlEntry, String app, String ver) throws Exception {
    File f = new File(tmp.getRoot(), name);
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
    // The first entry depends on the extension: WEB-INF/web.xml for a .war and
    // META-INF/MANIFEST.MF otherwise, though both hold the same bytes.
    zip.putNextEntry(new ZipEntry(name.endsWith(".war") ? "WEB-INF/web.xml" : "META-INF/MANIFEST.MF"));
    zip.write("<web-app/>".getBytes("UTF-8"));
    // A null xmlEntry yields an archive with no liverebel.xml, the case the name command reports
    // with exit code 1.
    if (xmlEntry != null) {
      zip.putNextEntry(new ZipEntry(xmlEntry));
      zip.write(new LiveRebelXml(app, ver, null).getAsXml().getBytes("UTF-8"));
    }
    zip.close();
    return f;
  }

  private static int freePort() throws Exception {
    // Port 0 lets the system choose a free port; the socket is closed at once, so that port is
    // expected to have no listener when the client connects.
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  @Test
  public void usageListsEveryCommandAndHelpShowsOne() throws Exception {
    run();
    assertEquals(0, code);
    assertTrue(out, out.startsWith("Usage: lr-cli [options] [command] [command options]"));
    for (String command : new String[] { "apps", "diff", "update", "resume", "list-updates", "upload", "vers", "servers", "help",
        "name", "version", "lastsync", "active", "deploy", "undeploy", "remove", "getmeta", "setmeta", "deploy-or-update" }) {
      // The leading newline and four spaces plus a trailing space match only a command's own usage
      // line, so "deploy" is not satisfied by "undeploy" or "deploy-or-update".
      assertTrue(command, out.contains("\n    " + command + " "));
    }
    assertTrue(out.contains("-token"));

    run("help", "deploy");
    assertEquals(0, code);
    assertTrue(out, out.startsWith("deploys application to servers\nUsage: deploy [options]"));
    assertTrue(out.contains("-contextPath"));
    // Help for one command shows only that command, so no other command name may appear.
    assertFalse(out.contains("undeploy"));

    run("help", "nosuch");
    // An unknown command for help exits with 9 and prints only the error line.
    assertEquals(9, code);
    assertEquals("ERROR! Unknown command 'nosuch'\n", out);
  }

  @Test
  public void parseErrorsAndMissingCredentialsExit27() throws Exception {
    run("-bogus");
    assertEquals(27, code);
    assertEquals("Unknown option: -bogus\n", out);

    run("apps");
    assertEquals(27, code);
    // The expected text keeps the trailing space the program prints after the option list.
    assertEquals("The following options are required: -url -username and -password or -token \n", out);

    run("-url", "localhost:1", "-username", "u", "apps");
    assertEquals(27, code);
    assertEquals("The following options are required: -password or -token \n", out);

    // help and name need no server, version does
    File war = archive("app.war", "WEB-INF/classes/liverebel.xml", "shop", "1.2");
    run("version", "-file", war.getPath());
    // The same archive that name reads without credentials fails here with 27, because version
    // requires the connection options.
    assertEquals(27, code);
  }

  @Test
  public void nameAndVersionComeFromTheArchivesLiveRebelXml() throws Exception {
    File war = archive("app.war", "WEB-INF/classes/liverebel.xml", "shop", "1.2");
    run("name", "-file", war.getPath());
    assertEquals(0, code);
    assertEquals("shop\n", out);

    File ear = archive("app.ear", "liverebel.xml", "store", "7");
    // With all required options present, version prints the version from the EAR's root
    // liverebel.xml and exits 0.
    run("-url", "https://localhost:1", "-username", "u", "-password", "p", "version", "-file", ear.getPath());
    assertEquals(0, code);
    assertEquals("7\n", out);

    File bare = archive("bare.jar", null, null, null);
    run("name", "-file", bare.getPath());
    assertEquals(1, code);
    assertEquals("No liverebel.xml file found in the archive. Exiting.\n", out);

    run("name", "-file", new File(tmp.getRoot(), "missing.war").getPath());
    assertEquals(1, code);
    assertEquals("Unable to find the file specified. Exiting.\n", out);
  }

  @Test
  public void commandsConnectThroughTheClientAndReportAnUnreachableServer() throws Exception {
    int port = freePort();
    run("-url", "localhost:" + port, "-username", "u", "-password", "p", "servers");
    assertEquals(14, code);
    assertTrue(out, out.startsWith("ERROR! Unable to connect to server.\n\nURL: https://localhost:" + port + "/\nReason: "));

    // a token wins over username and password, which are reported as ignored
    run("-url", "localhost:" + port, "-token", "t", "-username", "u", "apps");
    assertEquals(14, code);
    assertTrue(out, out.startsWith("The following options are ignored: -username (-token was applied)\nERROR! Unable to connect"));
  }

  @Test
  public void liveRebelXmlIsOverriddenOrCreatedWhereTheArchiveTypeKeepsIt() throws Exception {
    File jar = archive("lib.jar", "liverebel.xml", "lib", "1");
    File copy = OverrideLiveRebelXmlUtil.overrideOrCreateXML(jar, null, "2");
    LiveRebelXml xml = LiveApplicationUtil.findLiveRebelXml(copy);
    assertEquals("lib", xml.getApplicationId());
    assertEquals("2", xml.getVersionId());
    assertEquals("1", LiveApplicationUtil.findLiveRebelXml(jar).getVersionId());

    File war = archive("plain.war", null, null, null);
    assertEquals("WEB-INF/classes/liverebel.xml", OverrideLiveRebelXmlUtil.getLiveRebelXMLLocationByType(war));
    run("name", "-file", OverrideLiveRebelXmlUtil.overrideOrCreateXML(war, "web", "3").getPath());
    assertEquals("web\n", out);
    // a tar.gz is rewritten as a zip, its files kept
    File tgz = new File(tmp.getRoot(), "site.tar.gz");
    TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(tgz)));
    TarArchiveEntry entry = new TarArchiveEntry("index.html");
    entry.setSize(2);
    tar.putArchiveEntry(entry);
    tar.write("hi".getBytes("UTF-8"));
    tar.closeArchiveEntry();
    tar.close();
    // The tar.gz source comes back as a .zip that holds the new liverebel.xml next to the original
    // index.html.
    File zip = OverrideLiveRebelXmlUtil.overrideOrCreateXML(tgz, "site", "1");
    assertTrue(zip.getName().endsWith(".zip"));
    assertEquals("site", LiveApplicationUtil.findLiveRebelXml(zip).getApplicationId());
    assertEquals("hi", new String(ZipUtil.unpackEntry(zip, "index.html"), "UTF-8"));
    try {
      // Giving an application without a version is rejected with a message that names both -app
      // and -ver.
      OverrideLiveRebelXmlUtil.overrideOrCreateXML(war, "web", null);
      fail();
    } catch (IllegalArgumentException expected) {
      assertTrue(expected.getMessage().contains("-app and -ver"));
    }
  }
}
