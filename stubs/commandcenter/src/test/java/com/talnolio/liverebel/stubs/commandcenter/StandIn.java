package com.talnolio.liverebel.stubs.commandcenter;

import com.talnolio.liverebel.util.LiveRebelXml;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

/**
 * Test helper: the Command Center stand-in with a keystore made by the JDK's keytool and a trust
 * store holding its certificate; runs lr-cli in its own JVM (it ends with System.exit) against it.
 */
public class StandIn extends ExternalResource {
  final TemporaryFolder tmp = new TemporaryFolder();
  CommandCenterStandIn cc;
  File trustStore;
  int code;
  String out;

  @Override
  protected void before() throws Throwable {
    tmp.create();
    File keystore = new File(tmp.getRoot(), "cc.jks");
    File cert = new File(tmp.getRoot(), "cc.cer");
    trustStore = new File(tmp.getRoot(), "trust.jks");
    keytool("-genkeypair", "-alias", "cc", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
        "-ext", "san=dns:localhost", "-validity", "2", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit");
    keytool("-exportcert", "-alias", "cc", "-keystore", keystore.getPath(), "-storepass", "changeit", "-file", cert.getPath());
    keytool("-importcert", "-noprompt", "-alias", "cc", "-file", cert.getPath(), "-keystore", trustStore.getPath(), "-storepass", "changeit");
    cc = new CommandCenterStandIn(0, keystore, "changeit", "admin", "secret", "tok", Arrays.asList("web1", "web2"));
    cc.start();
  }

  @Override
  protected void after() {
    cc.stop();
    tmp.delete();
  }

  private static void keytool(String... args) throws Exception {
    List<String> cmd = new ArrayList<String>();
    cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String output = IOUtils.toString(p.getInputStream(), "UTF-8");
    if (p.waitFor() != 0) {
      throw new IllegalStateException("keytool failed: " + output);
    }
  }

  /** The stand-in's handler of that type, to read its state. */
  @SuppressWarnings("unchecked")
  <T> T handler(Class<T> type) {
    for (State.Handler h : cc.state.handlers) {
      if (type.isInstance(h)) {
        return (T) h;
      }
    }
    throw new AssertionError(type);
  }

  String url() {
    return "https://localhost:" + cc.getPort();
  }

  /** lr-cli with the stand-in's URL and credentials, trusting its certificate through the JVM trust store. */
  String cli(String... args) throws Exception {
    List<String> all = new ArrayList<String>(Arrays.asList("-url", url(), "-username", "admin", "-password", "secret"));
    all.addAll(Arrays.asList(args));
    return run(true, "", all.toArray(new String[0]));
  }

  /** lr-cli as given, with or without the trust store; input goes to its standard input. */
  String run(boolean trusted, String input, String... args) throws Exception {
    List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path")));
    if (trusted) {
      cmd.add("-Djavax.net.ssl.trustStore=" + trustStore.getPath());
      cmd.add("-Djavax.net.ssl.trustStorePassword=changeit");
    }
    cmd.add("com.talnolio.liverebel.cli.Main");
    cmd.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
    p.getOutputStream().write(input.getBytes("UTF-8"));
    p.getOutputStream().close();
    out = IOUtils.toString(p.getInputStream(), "UTF-8");
    code = p.waitFor();
    return out;
  }

  /** A WAR with the given liverebel.xml and class entries (name to bytes). */
  File war(String app, String ver, Object... entries) throws Exception {
    File f = new File(tmp.getRoot(), app + "-" + ver + ".war");
    ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f));
    zip.putNextEntry(new ZipEntry("WEB-INF/classes/liverebel.xml"));
    zip.write(new LiveRebelXml(app, ver, null).getAsXml().getBytes("UTF-8"));
    for (int i = 0; i + 1 < entries.length; i += 2) {
      zip.putNextEntry(new ZipEntry((String) entries[i]));
      zip.write((byte[]) entries[i + 1]);
    }
    zip.close();
    return f;
  }

  /** The client API in this JVM, trusting the stand-in's certificate by its public key. */
  com.talnolio.liverebel.api.impl.CommandCenterImpl client() throws Exception {
    java.security.KeyStore ks = java.security.KeyStore.getInstance("JKS");
    try (java.io.InputStream in = new java.io.FileInputStream(new File(tmp.getRoot(), "cc.jks"))) {
      ks.load(in, "changeit".toCharArray());
    }
    String key = java.util.Base64.getEncoder().encodeToString(ks.getCertificate("cc").getPublicKey().getEncoded());
    return (com.talnolio.liverebel.api.impl.CommandCenterImpl) new com.talnolio.liverebel.api.CommandCenterFactory()
        .setUrl(url()).authenticate("admin", "secret").setCertPublicKey(key).newCommandCenter();
  }
}
