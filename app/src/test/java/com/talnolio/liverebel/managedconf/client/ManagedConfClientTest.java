/*
 * Tests the properties-file resolver from ManagedConfExample against a web application loader
 * whose declaration file yields the names a, "" and c. setUp writes a=1, b=2 and c=3, builds the
 * loader, its store and the resolver, and makes the loader the thread's context class loader,
 * which the resolver's declaration checks depend on, as undeclaredWithoutDeclarationFile shows by
 * swapping it. The tests then cover declared and undeclared reads, listener notification before
 * and after unregistering, metadata read from a conf-info file, and per-loader values in
 * ClassLoaderStore, and tearDown puts the runner's context loader back.
 */
package com.talnolio.liverebel.managedconf.client;

import static org.junit.Assert.*;

import com.talnolio.liverebel.managedconf.client.ManagedConfExample.Listener;
import com.talnolio.liverebel.managedconf.client.ManagedConfExample.PropertiesFileResolver;
import com.talnolio.liverebel.util.ClassLoaderStore;
import com.talnolio.liverebel.util.managedconf.PropertiesConfigurationUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagedConfClientTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private File props;
  private URLClassLoader webapp;
  private ClassLoaderStore webappStore; // held, as JDK 12+ needs (README)
  private PropertiesFileResolver resolver;
  /**
   * Captured when JUnit 4 builds the test instance, before setUp replaces it, so tearDown restores
   * the runner's own loader; each test method gets a fresh instance, so the saved loader is never
   * shared between tests.
   */
  private ClassLoader saved = Thread.currentThread().getContextClassLoader();

  @Before
  public void setUp() throws Exception {
    props = tmp.newFile("managed.runtime.properties");
    write("a=1\nb=2\nc=3\n");
    // Declaration text "# comment\n a \n#b\n\nc\n" gives a (trimmed from " a "), "" (the empty
    // line) and c; b appears only in "#b", a skipped comment, so it stays undeclared.
    webapp = ManagedConfExample.webappLoader(tmp.newFolder("webapp"), "# comment\n a \n#b\n\nc\n");
    webappStore = ClassLoaderStore.get(webapp);
    resolver = new PropertiesFileResolver(props);
    // Done last, after the resolver exists; every getProperty call below finds its declaration
    // file through this context loader.
    Thread.currentThread().setContextClassLoader(webapp);
  }

  @After
  public void tearDown() {
    Thread.currentThread().setContextClassLoader(saved);
  }

  private void write(String text) throws Exception {
    FileUtils.writeStringToFile(props, text, "UTF-8");
  }

  @Test
  public void declaredPropertiesAreReadUndeclaredRefused() throws Exception {
    assertEquals("1", resolver.getProperty("a"));
    assertEquals("3", resolver.getProperty("c"));
    try {
      resolver.getProperty("b"); // only in a comment line
      fail();
    } catch (PropertyNotDeclaredException expected) {
    }
    // The undeclared read bypasses the declaration and returns the raw snapshot value.
    assertEquals("2", resolver.getPropertyUndeclared("b"));
    // comment lines skipped, names trimmed, order kept; a blank line is kept as ""
    assertEquals(new LinkedHashSet<String>(Arrays.asList("a", "", "c")), resolver.loadDeclaredRuntimeProps());
  }

  @Test
  public void undeclaredWithoutDeclarationFile() throws Exception {
    // A loader with no URLs and a null parent finds no declaredRuntimeProperties.txt, so even a,
    // which the properties file holds, is refused: without a declaration file nothing counts as
    // declared.
    Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
    try {
      resolver.getProperty("a");
      fail();
    } catch (PropertyNotDeclaredException expected) {
    }
  }

  @Test
  public void listenerGetsNewSnapshotUntilUnregistered() throws Exception {
    Listener listener = new Listener(webapp);
    resolver.registerConfUpdateListener(listener);
    write("a=changed\n");
    // Rereads the file into a new snapshot and hands it to each registered listener; the
    // assertSame below shows the listener receives the resolver's current snapshot object itself,
    // not a copy.
    resolver.configurationUpdated();
    assertEquals("changed", listener.last.getProperty("a"));
    assertSame(resolver.getConfigSnapshot(), listener.last);

    // Once unregistered, the listener keeps its old snapshot ("changed") while the resolver moves
    // on to "again".
    resolver.unRegisterConfUpdateListener(listener);
    write("a=again\n");
    resolver.configurationUpdated();
    assertEquals("changed", listener.last.getProperty("a"));
    assertEquals("again", resolver.getProperty("a"));
  }

  @Test
  public void listenersGroupedPerLoaderAndFailureDoesNotStopOthers() throws Exception {
    // A second web application with its own declaration, so listeners of two different loaders are
    // notified together.
    URLClassLoader other = ManagedConfExample.webappLoader(tmp.newFolder("other"), "a\n");
    ClassLoaderStore otherStore = ClassLoaderStore.get(other);
    // Registered first and throws on every update; the later listeners must still be notified, and
    // the resolver only prints the failure.
    Listener failing = new Listener(webapp) {
      @Override
      public void handleConfigurationUpdate(LrConfigSnapshot snapshot) throws Exception {
        throw new IllegalStateException("broken listener");
      }
    };
    Listener first = new Listener(webapp);
    Listener second = new Listener(other);
    resolver.registerConfUpdateListener(failing);
    resolver.registerConfUpdateListener(first);
    resolver.registerConfUpdateListener(second);
    write("a=x\n");
    resolver.configurationUpdated();
    assertEquals("x", first.last.getPropertyUndeclared("a"));
    assertEquals("x", second.last.getPropertyUndeclared("a"));

    resolver.unRegisterConfUpdateListener(first);
    write("a=y\n");
    resolver.configurationUpdated();
    assertEquals("x", first.last.getPropertyUndeclared("a"));
    assertEquals("y", second.last.getPropertyUndeclared("a"));
    // Uses otherStore at the very end so the store of other stays reachable for the whole test.
    assertNotNull(otherStore);
  }

  @Test
  public void metadataFromConfInfo() throws Exception {
    // The conf-info file holds the creation time in epoch milliseconds and an MD5 checksum string,
    // read into a string map and then into metadata.
    File confInfo = tmp.newFile(LrConfigMetadata.ConfInfoFile.CONF_INFO_FILE_NAME);
    FileUtils.writeStringToFile(confInfo, "created=1700000000000\nchecksumMD5=abc123\n", "UTF-8");
    LrConfigMetadata meta = new LrConfigMetadata(PropertiesConfigurationUtil.toStringMap(
        PropertiesConfigurationUtil.createPropertiesConfiguration(confInfo)));
    assertEquals(1700000000000L, meta.getCreatedOnTimestamp().getTime());
    assertEquals("abc123", meta.getChecksum());
  }

  @Test
  public void classLoaderStoreKeepsValuePerLoaderAndKey() {
    URLClassLoader other = new URLClassLoader(new URL[0], null);
    // Values are kept per loader and key: another key or another loader gives null, the same store
    // object comes back for webapp, and remove returns the removed value.
    ClassLoaderStore.put(webapp, "k", "v");
    assertEquals("v", ClassLoaderStore.get(webapp, "k"));
    assertNull(ClassLoaderStore.get(webapp, "other key"));
    assertNull(ClassLoaderStore.get(other, "k"));
    assertSame(webappStore, ClassLoaderStore.get(webapp));
    assertTrue(ClassLoaderStore.getAllInstaces().contains(webappStore));
    assertEquals("v", ClassLoaderStore.remove(webapp, "k"));
    assertNull(ClassLoaderStore.get(webapp, "k"));
  }
}
