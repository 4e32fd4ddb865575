package com.talnolio.liverebel.hoststub;

import com.talnolio.liverebel.util.ArchiveToolsTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** Runs an example in a new JVM under the host agent stand-in, as a user runs it; for the plugin tests. */
public class AgentRun {

  /** The example's standard output and error, after it has ended; arguments starting with -D go to the JVM. */
  public static String run(String plugin, String mainClass, String... args) throws Exception {
    File agent = File.createTempFile("agent", ".jar");
    agent.deleteOnExit();
    Manifest mf = new Manifest();
    mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    mf.getMainAttributes().putValue("Premain-Class", HostAgent.class.getName());
    new JarOutputStream(new FileOutputStream(agent), mf).close();
    List<String> cmd = new ArrayList<String>(Arrays.asList(
        new File(System.getProperty("java.home"), "bin/java").getPath(), "-javaagent:" + agent + "=" + plugin,
        "-cp", System.getProperty("java.class.path")));
    for (String a : args) {
      if (a.startsWith("-D")) cmd.add(a);
    }
    cmd.add(mainClass);
    for (String a : args) {
      if (!a.startsWith("-D")) cmd.add(a);
    }
    File log = File.createTempFile("agent", ".log");
    log.deleteOnExit();
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    if (!p.waitFor(60, TimeUnit.SECONDS)) p.destroyForcibly().waitFor();
    return new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8");
  }

  /** A small archive with the file name, in a new temporary folder, from entry name/content pairs. */
  public static File zip(String name, String... entries) throws Exception {
    File f = new File(java.nio.file.Files.createTempDirectory("app").toFile(), name);
    f.getParentFile().deleteOnExit(); // before the file: deleted after it
    f.deleteOnExit();
    return ArchiveToolsTest.zip(f, entries);
  }
}
