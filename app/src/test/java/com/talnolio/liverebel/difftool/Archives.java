package com.talnolio.liverebel.difftool;

import com.talnolio.liverebel.util.ArchiveToolsTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.tools.ToolProvider;

/** Builds small application archives for the diff tests: classes compiled from source, zipped with a liverebel.xml. */
public class Archives {

  static {
    // refactoring detection is read once, when the diff engine loads; turned on so its level can be tested
    System.setProperty("refactor", "true");
  }

  private final File dir;

  public Archives(File dir) {
    this.dir = dir;
  }

  /** Compiles the sources ("package app; public class A {...}") and gives each class file's bytes by path, e.g. app/A.class. */
  public Map<String, byte[]> compile(String... sources) throws IOException {
    File src = Files.createTempDirectory(dir.toPath(), "src").toFile();
    File out = new File(src, "out");
    out.mkdir();
    List<String> args = new ArrayList<String>(Arrays.asList("-d", out.getPath(), "--release", "8", "-nowarn"));
    for (String source : sources) {
      String name = source.replaceAll("(?s).*?class (\\w+).*", "$1");
      File f = new File(src, name + ".java");
      Files.write(f.toPath(), source.getBytes(StandardCharsets.UTF_8));
      args.add(f.getPath());
    }
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0) {
      throw new IllegalStateException("compile failed");
    }
    Map<String, byte[]> classes = new LinkedHashMap<String, byte[]>();
    for (File pkg : out.listFiles()) {
      for (File c : pkg.listFiles()) {
        classes.put(pkg.getName() + "/" + c.getName(), Files.readAllBytes(c.toPath()));
      }
    }
    return classes;
  }

  public static String lrXml(String app, String version) {
    return "<application><name>" + app + "</name><version>" + version + "</version></application>";
  }

  /** A WAR: the classes under WEB-INF/classes, with its liverebel.xml and web.xml. */
  public File war(String name, String app, String version, Map<String, byte[]> classes) throws IOException {
    Map<String, Object> entries = new LinkedHashMap<String, Object>();
    entries.put("WEB-INF/web.xml", "<web-app/>");
    entries.put("WEB-INF/classes/liverebel.xml", lrXml(app, version));
    for (Map.Entry<String, byte[]> e : classes.entrySet()) {
      entries.put("WEB-INF/classes/" + e.getKey(), e.getValue());
    }
    return zip(name, entries);
  }

  /** An EAR with its liverebel.xml, application.xml naming the given modules, and the modules (name to file). */
  public File ear(String name, String app, String version, Map<String, File> modules) throws IOException {
    Map<String, Object> entries = new LinkedHashMap<String, Object>();
    entries.put("liverebel.xml", lrXml(app, version));
    StringBuilder appXml = new StringBuilder("<application><display-name>" + app + "</display-name>");
    for (Map.Entry<String, File> m : modules.entrySet()) {
      appXml.append(m.getKey().endsWith(".war")
          ? "<module><web><web-uri>" + m.getKey() + "</web-uri><context-root>/x</context-root></web></module>"
          : "<module><java>" + m.getKey() + "</java></module>");
      entries.put(m.getKey(), Files.readAllBytes(m.getValue().toPath()));
    }
    entries.put("META-INF/application.xml", appXml.append("</application>").toString());
    return zip(name, entries);
  }

  /** Entries by name; values are Strings (UTF-8) or byte arrays. */
  public File zip(String name, Map<String, Object> entries) throws IOException {
    return ArchiveToolsTest.zip(new File(dir, name), entries);
  }

  /** What Main.compare prints for the files, in the given modes (null: all). */
  public static String report(String modes, File... files) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bytes, true, "UTF-8");
    Main.compare(Arrays.asList(files), out, Main.parseModes(modes));
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
  }
}
