package com.talnolio.liverebel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.talnolio.liverebel.difftool.Archives;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.zip.ZipUtil;

public class ZipDiffUtilTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void patchRebuildsTheNewArchiveAndChecksumsGuardTheSource() throws Exception {
    Archives archives = new Archives(tmp.getRoot());
    byte[] big = new byte[5000];
    for (int i = 0; i < big.length; i++) {
      big[i] = (byte) (i * 31 % 251);
    }
    byte[] changed = big.clone();
    changed[2500] = 7;
    Map<String, Object> from = new LinkedHashMap<String, Object>();
    from.put("same.txt", "unchanged");
    from.put("data.bin", big);
    from.put("removed.txt", "gone");
    Map<String, Object> to = new LinkedHashMap<String, Object>();
    to.put("same.txt", "unchanged");
    to.put("data.bin", changed);
    to.put("added.txt", "new");
    File fromZip = archives.zip("from.zip", from);
    File toZip = archives.zip("to.zip", to);
    File diff = new File(tmp.getRoot(), "diff.zip");
    ZipDiffUtil.makeDiff(fromZip, toZip, diff, tmp.getRoot());
    assertNotNull(ZipUtil.unpackEntry(diff, "data.bin.gdiff"));
    assertNotNull(ZipUtil.unpackEntry(diff, ZipDiffUtil.META_INF_CHECKSUMS));

    File result = new File(tmp.getRoot(), "result.zip");
    ZipDiffUtil.patch(fromZip, diff, result, tmp.getRoot());
    for (String name : Arrays.asList("same.txt", "data.bin", "added.txt")) {
      assertArrayEquals(name, ZipUtil.unpackEntry(toZip, name), ZipUtil.unpackEntry(result, name));
    }
    assertEquals(null, ZipUtil.unpackEntry(result, "removed.txt"));

    // a source that is not the one the diff was made from is refused
    from.put("data.bin", changed);
    File otherZip = archives.zip("other.zip", from);
    try {
      ZipDiffUtil.patch(otherZip, diff, new File(tmp.getRoot(), "bad.zip"), tmp.getRoot());
      fail();
    } catch (ZipDiffUtil.ChecksumException e) {
      // expected
    }
  }
}
