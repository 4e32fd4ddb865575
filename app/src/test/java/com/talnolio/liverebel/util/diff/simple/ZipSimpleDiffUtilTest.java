/*
 * Exercises the listing-based archive diff. Two zips are built from name/content pairs, and their
 * listings are compared into added, modified and deleted entries. A diff archive is then written
 * from the newer zip and applied to the older one, which must rebuild the newer one. Listings are
 * also saved and loaded back, or taken from an unpacked folder, and each must compare equal to the
 * archive's. A second test puts a new descriptor into the diff and checks that patching rejects a
 * plain archive.
 */
package com.talnolio.liverebel.util.diff.simple;

import static com.talnolio.liverebel.util.ArchiveToolsTest.contents;
import static com.talnolio.liverebel.util.ArchiveToolsTest.zip;
import static com.talnolio.liverebel.difftool.Archives.lrXml;
import static org.junit.Assert.*;

import com.talnolio.liverebel.util.LiveApplicationUtil;
import com.talnolio.liverebel.util.LiveRebelXml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.zip.ZipUtil;

public class ZipSimpleDiffUtilTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void listedVersionsDiffAndPatch() throws Exception {
    // The zip helper takes the target file, then alternating entry names and contents; "dir/" with
    // empty content is a directory entry. From v1 to v2, a.txt and the descriptor version change,
    // b.txt goes, d.txt comes and dir/c.txt stays the same.
    File v1 = zip(tmp.newFile("v1.zip"), "liverebel.xml", lrXml("site", "1"), "a.txt", "a1", "b.txt", "b", "dir/", "", "dir/c.txt", "c");
    File v2 = zip(tmp.newFile("v2.zip"), "liverebel.xml", lrXml("site", "2"), "a.txt", "a2", "dir/", "", "dir/c.txt", "c", "d.txt", "d");
    VersionListing old = VersionListing.createFrom(v1);
    VersionListing neu = VersionListing.createFrom(v2);
    assertEquals("1", old.getVersionId());

    VersionListingDiff d = ZipSimpleDiffUtil.analyze(old, neu);
    assertEquals(new TreeSet<String>(java.util.Arrays.asList("d.txt")), new TreeSet<String>(d.getAddedEntries().keySet()));
    // The descriptor counts as modified because its version goes from 1 to 2.
    assertEquals(new TreeSet<String>(java.util.Arrays.asList("a.txt", "liverebel.xml")), new TreeSet<String>(d.getModifiedEntries().keySet()));
    assertEquals(new TreeSet<String>(java.util.Arrays.asList("b.txt")), new TreeSet<String>(d.getDeletedEntries().keySet()));

    File diff = tmp.newFile("diff.zip");
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(diff));
    // makeDiff reads entry contents from v2, the zip the new listing came from. The stream must be
    // closed before the diff file is read.
    ZipSimpleDiffUtil.makeDiff(v2, old, neu, zos);
    zos.close();
    assertFalse(ZipUtil.containsEntry(diff, "dir/c.txt")); // unchanged: not in the diff
    File rebuilt = tmp.newFile("rebuilt.zip");
    // Patching starts from v1, the archive the old listing describes, and must give exactly v2's
    // entries, with b.txt removed.
    ZipSimpleDiffUtil.patch(v1, diff, rebuilt);
    assertEquals(contents(v2), contents(rebuilt));

    // the listing saved and loaded back compares equal to the archive's; an exploded folder too
    File list = tmp.newFile("v1.list");
    old.save(list);
    // load takes the application name and version id as arguments, apart from the saved file.
    VersionListingDiff none = ZipSimpleDiffUtil.analyze(VersionListing.load(list, "site", "1"), old);
    assertTrue(none.getAddedEntries().isEmpty() && none.getModifiedEntries().isEmpty() && none.getDeletedEntries().isEmpty());
    File dir = tmp.newFolder("v2dir");
    // The identity name mapper unpacks each entry under its own name, so the folder mirrors v2.
    ZipUtil.unpack(v2, dir, name -> name);
    VersionListingDiff same = ZipSimpleDiffUtil.analyze(neu, VersionListing.createFromDirectory(dir));
    assertTrue(same.getAddedEntries().isEmpty() && same.getModifiedEntries().isEmpty() && same.getDeletedEntries().isEmpty());
  }

  @Test
  public void newDescriptorReplacesTheListedOne() throws Exception {
    File v1 = zip(tmp.newFile("v1.zip"), "liverebel.xml", lrXml("site", "1"), "a.txt", "a");
    File v2 = zip(tmp.newFile("v2.zip"), "liverebel.xml", lrXml("site", "1"), "a.txt", "a", "b.txt", "b");
    File diff = tmp.newFile("diff.zip");
    ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(diff));
    // This overload writes the given descriptor into the diff in place of the listed one, so
    // patching yields version 1.1 although both zips carry version 1.
    ZipSimpleDiffUtil.makeDiff(v2, new LiveRebelXml("site", "1.1", null), VersionListing.createFrom(v1), VersionListing.createFrom(v2), zos);
    zos.close();
    File rebuilt = tmp.newFile("rebuilt.zip");
    ZipSimpleDiffUtil.patch(v1, diff, rebuilt);
    assertEquals("1.1", LiveApplicationUtil.findLiveRebelXml(rebuilt).getVersionId());
    Map<String, String> c = contents(rebuilt);
    assertEquals("b", c.get("b.txt"));
    try {
      // v2 is passed as the diff: a plain archive not made by makeDiff must give
      // IllegalArgumentException.
      ZipSimpleDiffUtil.patch(v1, v2, tmp.newFile("x.zip")); // not a diff
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
