/*
 * Tests the archive utilities: ArchiveConverter turning tar.gz and other inputs into zips,
 * ArchiveSingleRoot stripping one wrapping folder, ZipDiffUtil diffs and checksummed patches,
 * application type detection with descriptor and EAR module lookup, and ExplodedVersionUtil
 * versions. The static zip helpers build small archives from name and content pairs and are also
 * called from other test classes; contents reads an archive back as a sorted name-to-text map.
 * Tests compare archives only through contents, so entry order and compression never affect the
 * results.
 */
package com.talnolio.liverebel.util;

import static com.talnolio.liverebel.difftool.Archives.lrXml;
import static org.junit.Assert.*;

import com.talnolio.liverebel.util.LiveApplicationUtil.ApplicationType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ArchiveToolsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A zip of name, content pairs; a name ending in "/" is a folder. */
  public static File zip(File f, String... entries) throws IOException {
    Map<String, Object> map = new LinkedHashMap<String, Object>();
    for (int i = 0; i < entries.length; i += 2) {
      map.put(entries[i], entries[i + 1]);
    }
    return zip(f, map);
  }

  /** A zip of the entries by name, in the map's order; contents are Strings (UTF-8) or byte arrays. */
  public static File zip(File f, Map<String, ?> entries) throws IOException {
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
    for (Map.Entry<String, ?> e : entries.entrySet()) {
      out.putNextEntry(new ZipEntry(e.getKey()));
      Object v = e.getValue();
      out.write(v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v);
      out.closeEntry();
    }
    out.close();
    return f;
  }

  /**
   * TreeMap sorts by name, so two archives compare equal whatever their entry order; each entry,
   * folders included, is read as UTF-8 text, a folder giving "".
   */
  public static Map<String, String> contents(File zip) throws Exception {
    Map<String, String> result = new TreeMap<String, String>();
    ZipFile zf = new ZipFile(zip);
    for (ZipEntry e : java.util.Collections.list(zf.entries())) {
      result.put(e.getName(), IOUtils.toString(zf.getInputStream(e), "UTF-8"));
    }
    zf.close();
    return result;
  }

  @Test
  public void tarGzBecomesZipWithoutMacMetadata() throws Exception {
    File tgz = tmp.newFile("site.tar.gz");
    TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(tgz)));
    // Seven tar entries, five of them Mac metadata (._ prefixes, .DS_Store, __MACOSX/), so only
    // app/ and app/a.txt should survive conversion.
    for (String name : new String[] {"app/", "app/a.txt", "app/._a.txt", ".DS_Store", "__MACOSX/x", "app/.DS_Store", "._b"}) {
      TarArchiveEntry e = new TarArchiveEntry(name);
      // The size goes into the tar header before the data, so it must equal the bytes written; a
      // folder has zero bytes.
      byte[] data = name.endsWith("/") ? new byte[0] : ("data of " + name).getBytes("UTF-8");
      e.setSize(data.length);
      tar.putArchiveEntry(e);
      tar.write(data);
      tar.closeArchiveEntry();
    }
    tar.close();

    ArchiveConverter converter = new ArchiveConverter(tgz);
    File zip = converter.ensureZipArchive();
    // The name is derived from site.tar.gz and ends in .zip; cleanup must delete it, as the next
    // lines check.
    assertTrue(zip.getName(), zip.getName().startsWith("site_tar_gz") && zip.getName().endsWith(".zip"));
    Map<String, String> expected = new TreeMap<String, String>();
    expected.put("app/", "");
    expected.put("app/a.txt", "data of app/a.txt");
    assertEquals(expected, contents(zip));
    converter.cleanup();
    assertFalse(zip.exists());

    // A WAR is already a zip: the converter returns a copy that keeps the .war extension and
    // identical entries.
    File war = zip(tmp.newFile("app.war"), "WEB-INF/web.xml", "<web-app/>");
    converter = new ArchiveConverter(war);
    File copy = converter.ensureZipArchive();
    assertTrue(copy.getName().endsWith(".war"));
    assertEquals(contents(war), contents(copy));
    converter.cleanup();

    // Text that is no archive gives null and leaves no temporary files.
    File text = tmp.newFile("notes.txt");
    FileUtils.writeStringToFile(text, "not an archive", "UTF-8");
    converter = new ArchiveConverter(text);
    assertNull(converter.ensureZipArchive());
    assertTrue(converter.getTempFiles().isEmpty());
  }

  @Test
  public void singleRootFolderIsStrippedWhenItHoldsTheDescriptor() throws Exception {
    // One root folder app/ holding liverebel/liverebel.xml; processing returns false, which the
    // later cases show means the archive is no longer wrapped, and rewrites it with the app/
    // prefix removed.
    File wrapped = zip(tmp.newFile("site.zip"), "app/", "", "app/liverebel/liverebel.xml", lrXml("site", "1"),
        "app/css/a.css", "a{}", "app/index.html", "hi");
    assertEquals("app/", ArchiveSingleRoot.checkSingleRootDir(wrapped).getRootDirName());
    assertFalse(ArchiveSingleRoot.processSingleRootDir(wrapped, ApplicationType.ZIP));
    assertEquals(Arrays.asList("css/", "css/a.css", "index.html", "liverebel/", "liverebel/liverebel.xml"),
        new java.util.ArrayList<String>(contents(wrapped).keySet()));
    assertEquals("site", LiveApplicationUtil.findLiveRebelXml(wrapped).getApplicationId());

    // one root without a descriptor: still wrapped, left as it is
    File noXml = zip(tmp.newFile("b.zip"), "root/a/x.txt", "x", "root/y.txt", "y");
    // true means still wrapped: without a descriptor inside the root the file keeps both entries
    // unchanged.
    assertTrue(ArchiveSingleRoot.processSingleRootDir(noXml, ApplicationType.ZIP));
    assertEquals(2, contents(noXml).size());
    // descriptor at the top beside one folder: still wrapped
    File top = zip(tmp.newFile("c.zip"), "liverebel.xml", lrXml("c", "1"), "app/x.txt", "x");
    assertTrue(ArchiveSingleRoot.processSingleRootDir(top, ApplicationType.ZIP));
    // files at the top: no single root; a WAR is never processed
    File flat = zip(tmp.newFile("d.zip"), "app/x.txt", "x", "readme.txt", "r");
    // A file at the top level beside the folder means there is no single root.
    assertFalse(ArchiveSingleRoot.hasSingleRootDir(flat));
    // Type WAR returns false without stripping, even for noXml, which does have a single root.
    assertFalse(ArchiveSingleRoot.processSingleRootDir(noXml, ApplicationType.WAR));
  }

  @Test
  public void zipDiffPatchRebuildsNewArchiveAndChecksSource() throws Exception {
    // 2000 lines make big.txt large enough that changing one line yields a delta entry rather than
    // a full copy.
    StringBuilder big = new StringBuilder();
    for (int i = 0; i < 2000; i++) {
      big.append("line ").append(i).append('\n');
    }
    File from = zip(tmp.newFile("v1.war"), "a.txt", "one", "big.txt", big.toString(), "gone.txt", "bye", "same.txt", "s");
    File to = zip(tmp.newFile("v2.war"), "a.txt", "two", "big.txt", big.toString().replace("line 1000\n", "changed\n"),
        "new/b.txt", "new", "same.txt", "s");
    File diff = tmp.newFile("diff.zip");
    // Counts this process's open descriptors through Linux procfs; the same count after patching
    // shows no temporary file is left open.
    int openFiles = new File("/proc/self/fd").list().length;
    ZipDiffUtil.makeDiff(from, to, diff, tmp.getRoot());
    assertTrue(contents(diff).containsKey("big.txt.gdiff")); // a delta, not the whole entry

    File rebuilt = tmp.newFile("rebuilt.war");
    ZipDiffUtil.patch(from, diff, rebuilt, tmp.getRoot());
    assertEquals(contents(to), contents(rebuilt));
    assertEquals(openFiles, new File("/proc/self/fd").list().length); // the temporary copies are closed

    File corrupted = zip(tmp.newFile("v1-bad.war"), "a.txt", "one", "big.txt", big.toString().replace("line 7\n", "line 8\n"),
        "gone.txt", "bye", "same.txt", "s");
    try {
      ZipDiffUtil.patch(corrupted, diff, tmp.newFile("bad-out.war"), tmp.getRoot());
      fail();
    } catch (ZipDiffUtil.ChecksumException expected) {
    }
    // a diff whose entry was altered is refused by the result checksum
    Map<String, String> entries = contents(diff);
    entries.put("a.txt", "tampered");
    File tampered = zip(tmp.newFile("tampered.zip"), entries);
    try {
      ZipDiffUtil.patch(from, tampered, tmp.newFile("bad-out2.war"), tmp.getRoot());
      fail();
    } catch (ZipDiffUtil.ChecksumException expected) {
      assertTrue(expected.getMessage().contains("a.txt"));
    }
    // entry names beyond ASCII find their checksums
    File from2 = zip(tmp.newFile("v1-names.war"), "Grüße.txt", "one", "same.txt", "s");
    File to2 = zip(tmp.newFile("v2-names.war"), "Grüße.txt", "two", "same.txt", "s");
    ZipDiffUtil.makeDiff(from2, to2, diff, tmp.getRoot());
    ZipDiffUtil.patch(from2, diff, rebuilt, tmp.getRoot());
    assertEquals(contents(to2), contents(rebuilt));
  }

  @Test
  public void applicationTypesModulesAndContextPath() throws Exception {
    // The .bin extensions give no hint, so type is detected from content: application.xml makes an
    // EAR, WEB-INF a WAR, a manifest a JAR, anything else a ZIP.
    File ear = zip(tmp.newFile("shop.bin"), "META-INF/application.xml",
        "<application><module><web><web-uri>web.war</web-uri><context-root>/shop</context-root></web></module>"
        + "<module><ejb>logic.jar</ejb></module></application>", "liverebel.xml", lrXml("shop", "2"));
    File war = zip(tmp.newFile("web.bin"), "WEB-INF/classes/liverebel.xml", lrXml("web", "1"));
    File jar = zip(tmp.newFile("lib.bin"), "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
    File other = zip(tmp.newFile("other.bin"), "index.html", "hi");
    assertEquals(ApplicationType.EAR, ApplicationTypeDetection.findApplicationType(ear));
    assertEquals(ApplicationType.WAR, ApplicationTypeDetection.findApplicationType(war));
    assertEquals(ApplicationType.JAR, ApplicationTypeDetection.findApplicationType(jar));
    assertEquals(ApplicationType.ZIP, ApplicationTypeDetection.findApplicationType(other));
    // A file name hint of upload.war wins over content that alone gives ZIP.
    assertEquals(ApplicationType.WAR, ApplicationTypeDetection.findApplicationType(other, "upload.war"));
    // The extension check ignores case, and a tar.gz counts as ZIP.
    assertEquals(ApplicationType.ZIP, LiveApplicationUtil.findApplicationTypeByExtension("site.TAR.GZ"));
    File exploded = tmp.newFolder("exploded");
    new File(exploded, "WEB-INF").mkdir();
    // An unpacked folder is a WAR when it has a WEB-INF folder.
    assertEquals(ApplicationType.WAR, ApplicationTypeDetection.findApplicationType(exploded));

    // Module paths come back in document order, web module first, then the EJB module.
    assertEquals(Arrays.asList("web.war", "logic.jar"), new java.util.ArrayList<String>(LiveApplicationUtil.findEarModulePaths(ear)));
    assertEquals("web", LiveApplicationUtil.findLiveRebelXml(war).getApplicationId());
    assertEquals("2", LiveApplicationUtil.findLiveRebelXml(ear).getVersionId());
    // ROOT maps to the empty context path; spaces become hyphens, so "my shop" gives my-shop.
    assertEquals("", LiveApplicationUtil.getDefaultContextPath("ROOT"));
    assertEquals("my-shop", LiveApplicationUtil.getDefaultContextPath("my shop"));
  }

  @Test
  public void explodedVersionFromJarOrClassesFolder() throws Exception {
    // json-simple's jar has pom.properties and no Specification-Version
    assertEquals("1.1.1", ExplodedVersionUtil.getVersion(org.json.simple.JSONValue.class, "com.googlecode.json-simple", "json-simple"));

    // Mimics a Maven build output: Probe's compiled class is copied into target/classes beside a
    // pom.properties for g:a with version 1.2.3.
    File classes = new File(tmp.getRoot(), "proj/target/classes");
    String resource = ClassUtils.getResourceName(Probe.class);
    FileUtils.copyURLToFile(Probe.class.getClassLoader().getResource(resource), new File(classes, resource));
    FileUtils.writeStringToFile(new File(classes, "META-INF/maven/g/a/pom.properties"), "version=1.2.3\n", "UTF-8");
    // A null parent forces Probe to be defined from this folder, so its code source is the copied
    // classes folder and not test-classes.
    URLClassLoader cl = new URLClassLoader(new URL[] {classes.toURI().toURL()}, null);
    Class<?> probe = cl.loadClass(Probe.class.getName());
    assertEquals("1.2.3", ExplodedVersionUtil.getVersion(probe, "g", "a"));
    cl.close();
  }

  static class Probe {
  }
}
