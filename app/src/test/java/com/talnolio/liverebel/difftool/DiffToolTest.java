/*
 * Tests the diff tool on WARs and EARs that Archives compiles and zips. Covered are Main over a
 * directory or a file list, the summary and details modes, the level each kind of change gets,
 * unreadable classes, module-info, EAR modules and reversed results. process wraps
 * DiffProvider.process, opening a DiffVersionImpl for each file and closing both afterwards.
 * flatten turns the result tree into one line per item, as direction, path or element, then levels
 * and descriptions, so tests can compare results as text.
 */
package com.talnolio.liverebel.difftool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talnolio.liverebel.diff.DiffProvider;
import com.talnolio.liverebel.diff.result.DiffItem;
import com.talnolio.liverebel.diff.result.DiffResult;
import com.talnolio.liverebel.diff.result.Event;
import com.talnolio.liverebel.diff.result.Level;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class DiffToolTest {

  /**
   * A1 to A2 changes only a method body; A3 drops the field count and adds method added();
   * B_EXTENDS needs BASE compiled alongside it.
   */
  static final String A1 = "package app; public class A { int count; public void hello() { System.out.println(\"v1\"); } }";
  static final String A2 = "package app; public class A { int count; public void hello() { System.out.println(\"v2\"); } }";
  static final String A3 = "package app; public class A { public void hello() { System.out.println(\"v2\"); } public void added() { } }";
  static final String B = "package app; public class B { }";
  static final String B_EXTENDS = "package app; public class B extends Base { }";
  static final String BASE = "package app; public class Base { }";
  static final String C = "package app; public class C { }";

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Numbers the archives diff writes, so repeated calls in one test do not overwrite each other's
   * files in the shared folder.
   */
  private int count;

  @Test
  public void diffToolComparesConsecutiveArchivesOfADirectory() throws Exception {
    File dir = tmp.newFolder("apps");
    Archives archives = new Archives(dir);
    // Pair 1 to 2 changes only a method body. Pair 2 to 3 removes a field, adds a method, gives B
    // a superclass and drops class C, hence one compatible and one incompatible pair.
    archives.war("web-1.war", "web", "1", archives.compile(A1, B, BASE, C));
    archives.war("web-2.war", "web", "2", archives.compile(A2, B, BASE, C));
    archives.war("web-3.war", "web", "3", archives.compile(A3, B_EXTENDS, BASE));

    String out = runMain(dir.getPath());
    assertTrue(out, out.contains("Comparison between web 1 and web 2:\n\nCompatibility: Compatible\n"));
    assertTrue(out, out.contains("Comparison between web 2 and web 3:\n\nCompatibility: Incompatible\n"));
    for (String event : new String[] {"Changed method body", "New method", "Removed instance field", "New super class", "Removed class"}) {
      assertTrue(event, out.contains(event));
    }
    assertTrue(out, out.contains("REMOVED\tWEB-INF/classes/app/C.class"));
    assertTrue(out, out.contains("SUMMARY:"));
    // Two consecutive pairs from three archives: one Compatible, one Incompatible and none in the
    // other groups.
    assertTrue(out, out.contains("Total no of comparisons: 2, Compatible: 1, Compatible with warnings: 0, Incompatible: 1, Unchanged: 0, Failed: 0"));

    // A missing argument file is reported in the output rather than thrown out of Main.
    assertTrue(runMain(new File(dir, "web-1.war").getPath(), "missing.war").contains("ERROR! File not found: missing.war"));
  }

  @Test
  public void modesChooseDetailsOrSummary() throws Exception {
    Archives archives = new Archives(tmp.getRoot());
    File v1 = archives.war("a.war", "web", "1", archives.compile(A1));
    File v2 = archives.war("b.war", "web", "2", archives.compile(A2));

    // summary leaves out the per-pair sections and details leaves out the summary; the upper-case
    // DETAILS shows mode names are matched regardless of case.
    String summary = Archives.report("summary", v1, v2);
    assertFalse(summary, summary.contains("Comparison between"));
    assertTrue(summary, summary.contains("SUMMARY:"));
    String details = Archives.report("DETAILS", v1, v2);
    assertTrue(details, details.contains("Comparison between web 1 and web 2"));
    assertFalse(details, details.contains("SUMMARY:"));
  }

  @Test
  public void eachLevelFollowsItsEvents() throws Exception {
    Archives archives = new Archives(tmp.getRoot());
    File same1 = archives.war("same1.war", "web", "1", archives.compile(A1));
    // Archives with identical contents give a null maximum level rather than the lowest level.
    assertNull(process(same1, archives.war("same2.war", "web", "1", archives.compile(A1))).getMaxLevel());
    assertLevel(Level.INFO, "Changed method body", diff(new String[] {A1}, new String[] {A2}));
    assertLevel(Level.INFO, "Removed instance field", diff(new String[] {A2}, new String[] {A3}));
    // This is the reverse of the line above: adding an instance field is a WARNING, while removing
    // one was only INFO.
    assertLevel(Level.WARNING, "New instance field", diff(new String[] {A3}, new String[] {A2}));
    // Giving an existing class a superclass is an ERROR, the level that made pair 2 to 3 above
    // Incompatible.
    assertLevel(Level.ERROR, "New super class", diff(new String[] {B, BASE}, new String[] {B_EXTENDS, BASE}));
    // private to protected is its own (harmless) event, not the private to package warning
    assertLevel(Level.INFO, "Changed method visibility from private to protected",
        diff(new String[] {"package app; public class P { private void m() { } }"},
            new String[] {"package app; public class P { protected void m() { } }"}));
    // a superclass renamed with its members kept is a refactoring, not a new superclass
    String members = " { int a; int b; int c; void m1() { } void m2() { } }";
    assertLevel(Level.REFACTOR, "Renamed super class",
        diff(new String[] {"package app; public class S extends Base1 { }", "package app; public class Base1" + members},
            new String[] {"package app; public class S extends Base2 { }", "package app; public class Base2" + members}));
  }

  @Test
  public void unreadableClassFailsItsPairAndNullSuperNameDoesNot() throws Exception {
    Archives archives = new Archives(tmp.getRoot());
    // Three bytes are not a class file; because the two entries differ, the pair is compared,
    // fails to read, and counts as Failed.
    Map<String, byte[]> v1 = Collections.singletonMap("app/A.class", new byte[] {1, 2, 3});
    Map<String, byte[]> v2 = Collections.singletonMap("app/A.class", new byte[] {1, 2, 4});
    String out = Archives.report(null, archives.war("a.war", "web", "1", v1), archives.war("b.war", "web", "2", v2));
    assertTrue(out, out.contains("Error occured"));
    assertTrue(out, out.endsWith("Unchanged: 0, Failed: 1\n"));

    // module-info has no super class
    File m1 = archives.war("m1.war", "web", "1", Collections.singletonMap("module-info.class", moduleInfo("1")));
    File m2 = archives.war("m2.war", "web", "2", Collections.singletonMap("module-info.class", moduleInfo("2")));
    out = Archives.report(null, m1, m2);
    // The module-info pair differs only in module version, yet it still compares as Compatible,
    // with no failure.
    assertTrue(out, out.contains("Compatibility: Compatible\n"));
  }

  @Test
  public void earModulesAreComparedInsideAndAsWholes() throws Exception {
    Archives archives = new Archives(tmp.getRoot());
    Map<String, File> modules1 = new LinkedHashMap<String, File>();
    modules1.put("web.war", archives.war("web1.war", "web", "1", archives.compile(A1)));
    Map<String, File> modules2 = new LinkedHashMap<String, File>();
    modules2.put("web.war", archives.war("web2.war", "web", "2", archives.compile(A2)));
    Map<String, Object> jar = new LinkedHashMap<String, Object>();
    jar.put("liverebel.xml", Archives.lrXml("api", "1"));
    jar.put("META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n");
    modules2.put("api.jar", archives.zip("api.jar", jar));
    File ear1 = archives.ear("shop1.ear", "shop", "1", modules1);
    File ear2 = archives.ear("shop2.ear", "shop", "2", modules2);

    // The forward direction is ear1 to ear2, where web.war changed and api.jar is new.
    List<String> forward = flatten(process(ear1, ear2));
    // the managed WAR module is opened, so its class changes are listed
    assertTrue(forward.toString(), forward.contains("CHANGED web.war/WEB-INF/classes/app/A.class: INFO Changed class"));
    assertTrue(forward.toString(), forward.contains("  CHANGED hello() : void: INFO Changed method body"));
    assertTrue(forward.toString(), forward.contains("ADDED api.jar: ERROR New module"));
    // The same EAR pair read the other way turns the added module into a removed one at the same
    // ERROR level.
    assertTrue(flatten(process(ear2, ear1)).contains("REMOVED api.jar: ERROR Removed module"));

    // an archive beside APP-INF/lib whose name starts with "lib" is no library
    Map<String, Object> ear = new LinkedHashMap<String, Object>();
    ear.put("liverebel.xml", Archives.lrXml("x", "1"));
    ear.put("META-INF/application.xml", "<application><display-name>x</display-name></application>");
    // x1 and x2 differ only in the a.txt text inside APP-INF/library.jar, so exactly one item is
    // expected: that jar as a changed archive, with no children.
    ear.put("APP-INF/library.jar", Files.readAllBytes(archives.zip("lib1.jar", Collections.<String, Object>singletonMap("a.txt", "1")).toPath()));
    File x1 = archives.zip("x1.ear", ear);
    ear.put("APP-INF/library.jar", Files.readAllBytes(archives.zip("lib2.jar", Collections.<String, Object>singletonMap("a.txt", "2")).toPath()));
    assertEquals("[CHANGED APP-INF/library.jar: INFO Changed archive]", flatten(process(x1, archives.zip("x2.ear", ear))).toString());
  }

  @Test
  public void reverseOfAResultIsTheComparisonTheOtherWay() throws Exception {
    Archives archives = new Archives(tmp.getRoot());
    File v1 = archives.war("a.war", "web", "1", archives.compile(A3, C));
    File v2 = archives.war("b.war", "web", "2", archives.compile(A2));
    DiffResult forward = process(v1, v2);
    DiffResult backward = process(v2, v1);
    // Forward adds field count, which makes it WARNING; backward only removes the field, a method
    // and class C, which stay at INFO.
    assertEquals(Level.WARNING, forward.getMaxLevel());
    assertEquals(Level.INFO, backward.getMaxLevel());
    // getReverse must give the same items, line for line, and the same maximum level as comparing
    // the files the other way.
    assertEquals(flatten(backward), flatten(forward.getReverse()));
    assertEquals(backward.getMaxLevel(), forward.getReverse().getMaxLevel());
  }

  private static byte[] moduleInfo(String version) {
    // No frames or maximum sizes are computed, as the module class has no methods.
    ClassWriter cw = new ClassWriter(0);
    // The superclass name is null, which is the case the test checks does not fail the comparison.
    cw.visit(Opcodes.V9, Opcodes.ACC_MODULE, "module-info", null, null, null);
    // The module version is the only thing that differs between the two module-info files built
    // here.
    cw.visitModule("app", 0, version).visitEnd();
    cw.visitEnd();
    return cw.toByteArray();
  }

  private DiffResult diff(String[] oldSources, String[] newSources) throws Exception {
    Archives archives = new Archives(tmp.getRoot());
    // The counter is bumped before the names are built, so old1/new1, old2/new2 and so on never
    // collide.
    count++;
    File v1 = archives.war("old" + count + ".war", "web", "1", archives.compile(oldSources));
    File v2 = archives.war("new" + count + ".war", "web", "2", archives.compile(newSources));
    return process(v1, v2);
  }

  private static DiffResult process(File oldFile, File newFile) throws Exception {
    // Both versions are closed in finally, including when process throws for an unreadable pair.
    DiffVersionImpl oldVersion = new DiffVersionImpl(oldFile);
    DiffVersionImpl newVersion = new DiffVersionImpl(newFile);
    try {
      return DiffProvider.process(oldVersion, newVersion);
    } finally {
      oldVersion.close();
      newVersion.close();
    }
  }

  private static void assertLevel(Level level, String event, DiffResult result) {
    assertEquals(flatten(result).toString(), level, result.getMaxLevel());
    // The text "LEVEL description" matches the form flatten writes, so the event must appear with
    // exactly the expected level, e.g. "INFO Changed method body".
    assertTrue(flatten(result).toString(), flatten(result).toString().contains(level + " " + event));
  }

  /** One line an item: direction, path or element, events; children indented. */
  static List<String> flatten(DiffResult result) {
    List<String> lines = new ArrayList<String>();
    flatten(result.getItems(), "", lines);
    return lines;
  }

  /**
   * Prints each item and then recurses into its children with two more spaces; a null children
   * list ends that branch.
   */
  private static void flatten(List<DiffItem> items, String indent, List<String> lines) {
    for (DiffItem item : items) {
      // The path is used when present and the element otherwise, e.g. a method child gives "
      // CHANGED hello() : void: INFO Changed method body".
      StringBuilder sb = new StringBuilder(indent).append(item.getDirection()).append(' ')
          .append(item.getPath() != null ? item.getPath() : item.getElement()).append(':');
      for (Event e : item.getEvents()) {
        sb.append(' ').append(e.getLevel()).append(' ').append(e.getDescription());
      }
      lines.add(sb.toString());
      if (item.getChildren() != null) {
        flatten(item.getChildren(), indent + "  ", lines);
      }
    }
  }

  private static String runMain(String... args) throws Exception {
    // Main prints to System.out, so output is diverted into a buffer and restored in finally, even
    // when main throws.
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true, "UTF-8"));
    try {
      Main.main(args);
    } finally {
      System.setOut(old);
    }
    // Platform line separators become \n, so the expected strings hold on any operating system.
    return new String(bytes.toByteArray(), "UTF-8").replace(System.lineSeparator(), "\n");
  }
}
