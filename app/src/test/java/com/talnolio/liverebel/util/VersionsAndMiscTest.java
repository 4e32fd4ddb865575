/*
 * Tests small utilities: LiveRebelVersionNumber from manifest and application.conf text,
 * TimestampUtil's format choice by string length, how AggregateException throws zero, one or many
 * causes, fresh temporary names from SpaceUtil, and ClassUtils finding the jar a class came from.
 * Each test stands alone, sharing only the temporary folder rule and the in helper.
 */
package com.talnolio.liverebel.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VersionsAndMiscTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Uses the platform charset, which is harmless here because every input is ASCII.
   */
  private static ByteArrayInputStream in(String s) {
    return new ByteArrayInputStream(s.getBytes());
  }

  @Test
  public void versionNumbersFromManifestAndConf() throws Exception {
    // A SNAPSHOT spec version is joined to the build stamp: id "2.5-SNAPSHOT-20110102-1304",
    // toString with the stamp in parentheses, and the date read from 20110102-1304 as 13:04 local
    // time.
    LiveRebelVersionNumber snap = LiveRebelVersionNumber.parseManifest(
        in("Manifest-Version: 1.0\nSpecification-Version: 2.5-SNAPSHOT\nImplementation-Version: 20110102-1304\n"));
    assertTrue(snap.isSnapshot());
    assertEquals("2.5-SNAPSHOT-20110102-1304", snap.getId());
    assertEquals("2.5-SNAPSHOT (20110102-1304)", snap.toString());
    assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2011-01-02 13:04"), snap.getDate());

    // A release's id is the spec version alone, and a 12-digit stamp is also accepted; without
    // Specification-Version the manifest parses to null.
    LiveRebelVersionNumber release = LiveRebelVersionNumber.parseManifest(
        in("Specification-Version: 2.5\nImplementation-Version: 201101021304\n"));
    assertTrue(release.isRelease());
    assertEquals("2.5", release.getId());
    assertNull(LiveRebelVersionNumber.parseManifest(in("Implementation-Version: 1\n")));

    // application.version alone gives a version with no date; without that key parsing throws
    // IllegalArgumentException.
    assertEquals(new LiveRebelVersionNumber("3.0", null), LiveRebelVersionNumber.parseApplicationConf(in("application.version=3.0\n")));
    try {
      LiveRebelVersionNumber.parseApplicationConf(in("other=1\n"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void timestampFormatChosenByLength() throws Exception {
    // The format follows length: 14 digits include seconds, 12 digits or the 13-character form
    // with a dash stop at minutes; 4 characters, a letter among the digits, or null all give null.
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    assertEquals(f.parse("2012-03-04 05:06:07"), TimestampUtil.parse("20120304050607"));
    assertEquals(f.parse("2012-03-04 05:06:00"), TimestampUtil.parse("201203040506"));
    assertEquals(f.parse("2012-03-04 05:06:00"), TimestampUtil.parse("20120304-0506"));
    assertNull(TimestampUtil.parse("2012"));
    assertNull(TimestampUtil.parse("2012030x050607"));
    assertNull(TimestampUtil.parse(null));
  }

  @Test
  public void aggregateThrowsSingleCauseItselfOrAll() {
    // A null cause is ignored, so an empty aggregate throws nothing.
    new AggregateException().add(null).throwIfNotEmpty();
    IllegalStateException one = new IllegalStateException("one");
    try {
      // A single unchecked cause is thrown as itself, not wrapped.
      new AggregateException().add(one).throwIfNotEmpty();
      fail();
    } catch (IllegalStateException e) {
      assertSame(one, e);
    }
    try {
      // A single checked cause is wrapped in a RuntimeException; the AggregateException clause
      // comes first so that wrapping it in an aggregate would fail the test.
      new AggregateException(new IOException("io")).throwIfNotEmpty();
      fail();
    } catch (AggregateException e) {
      fail();
    } catch (RuntimeException e) {
      assertEquals("io", e.getCause().getMessage());
    }
    try {
      // Two causes give an AggregateException whose cause is the first one and whose message
      // numbers each as "n out of 2", showing a missing message as the class name with "with no
      // message".
      new AggregateException(one).add(new IOException()).throwIfNotEmpty();
      fail();
    } catch (AggregateException e) {
      assertSame(one, e.getCause());
      assertEquals("AggregateException containing 2 throwables:\nException 1 out of 2: one\n"
          + "Exception 2 out of 2: <java.io.IOException with no message>\n", e.getMessage());
    }
  }

  @Test
  public void tempFilesAndDirsGetFreshNames() {
    // Two calls with the same name give two distinct existing files named x.zip- plus a suffix,
    // and createTempDir makes a folder.
    File a = SpaceUtil.createTempFile(tmp.getRoot(), "x.zip");
    File b = SpaceUtil.createTempFile(tmp.getRoot(), "x.zip");
    File d = SpaceUtil.createTempDir(tmp.getRoot(), "x.zip");
    assertTrue(a.isFile() && b.isFile() && d.isDirectory());
    assertNotEquals(a, b);
    assertTrue(a.getName().startsWith("x.zip-"));
  }

  @Test
  public void classUtilsFindsJarOfClass() throws Exception {
    // junit's Test class comes from a jar, whose file is found; a class's resource name swaps dots
    // for slashes and adds .class.
    File jar = ClassUtils.getJarFile(Test.class);
    assertTrue(jar.getName(), jar.isFile() && jar.getName().startsWith("junit"));
    assertEquals("com/talnolio/liverebel/util/ClassUtils.class", ClassUtils.getResourceName(ClassUtils.class));
    try {
      // This test class is loaded from a classes folder, so there is no jar and the message starts
      // with the not-a-jar prefix.
      ClassUtils.getJarFile(VersionsAndMiscTest.class); // from a classes folder
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().startsWith(ClassUtils.ERR_MSG_PREFIX_NOT_JAR));
    }
  }
}
