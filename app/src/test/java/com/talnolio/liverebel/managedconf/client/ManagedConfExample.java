/*
 * Shows the agent side of the managed-configuration SPI working end to end: PropertiesFileResolver
 * turns one properties file into LrConfigSnapshot objects, webappLoader makes an isolated loader
 * whose only resource is the declaration file, and Listener records the snapshots it is given.
 * main walks four numbered steps: declared and undeclared reads under the webapp context loader,
 * listener updates before and after unregistering, metadata from a conf-info file, and
 * ClassLoaderStore values per loader. ManagedConfClientTest reuses the same three types to assert
 * these behaviours.
 */
package com.talnolio.liverebel.managedconf.client;

import com.talnolio.liverebel.managedconf.client.listener.ConfigurationUpdateHandler;
import com.talnolio.liverebel.managedconf.client.listener.ConfigurationUpdateListener;
import com.talnolio.liverebel.managedconf.client.spi.AbstractConfigurationResolver;
import com.talnolio.liverebel.util.ClassLoaderStore;
import com.talnolio.liverebel.util.managedconf.PropertiesConfigurationUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The agent's part of the managed-configuration SPI: a resolver over one properties file, a web
 * application loader with its declaredRuntimeProperties.txt, and a listener.
 * Run: java -cp app/target/lr-cli.jar:app/target/test-classes
 *   com.talnolio.liverebel.managedconf.client.ManagedConfExample
 */
public class ManagedConfExample {

  /** A resolver that reads its snapshot from a properties file. */
  public static class PropertiesFileResolver extends AbstractConfigurationResolver {
    /**
     * Null only while the base constructor runs; afterwards every snapshot is read from this file.
     */
    private final File file;

    public PropertiesFileResolver(File file) {
      this.file = file;
      // the base constructor ran createLrConfigSnapshot before file was set
      lrConfigSnapshot = createLrConfigSnapshot();
    }

    /**
     * Each call parses the whole file anew, so a snapshot reflects the file as it stood at that
     * moment; after configurationUpdated the tests see the rewritten contents.
     */
    @Override
    protected LrConfigSnapshot createLrConfigSnapshot() {
      // The base constructor calls this before file is assigned, so an empty snapshot is returned
      // instead of reading a file.
      if (file == null) {
        return new LrConfigSnapshot(Collections.<String, String>emptyMap(), this);
      }
      return new LrConfigSnapshot(PropertiesConfigurationUtil.toStringMap(
          PropertiesConfigurationUtil.createPropertiesConfiguration(file)), this);
    }

    /**
     * Lines are read as UTF-8 and handed to the base helper; the tests show it skips lines
     * starting with #, trims names, keeps order and keeps a blank line as "".
     */
    @Override
    protected Set<String> parseDeclaredProps(InputStream is) {
      return parseDeclaredPropsFileLines(IOUtils.readLines(is, "UTF-8"));
    }

    /**
     * Called for a listener whose handler throws; printing and returning lets the remaining
     * listeners still receive the update.
     */
    @Override
    protected void logListenerException(ConfigurationUpdateListener listener, Exception e) {
      System.err.println("Listener " + listener + " failed: " + e);
    }
  }

  /** A listener of one web application; remembers the last snapshot it got. */
  public static class Listener implements ConfigurationUpdateListener, ConfigurationUpdateHandler {
    private final ClassLoader webapp;
    /**
     * Volatile so a thread other than the notifying one reads the latest snapshot.
     */
    public volatile LrConfigSnapshot last;

    public Listener(ClassLoader webapp) {
      this.webapp = webapp;
    }

    /**
     * The listener is its own handler, so whatever snapshot the handler receives ends up in last.
     */
    public ConfigurationUpdateHandler getHandler() {
      return this;
    }

    public ClassLoader getWebappClassloader() {
      return webapp;
    }

    public void handleConfigurationUpdate(LrConfigSnapshot snapshot) throws Exception {
      last = snapshot;
    }
  }

  /** A web application class loader over a folder holding declaredRuntimeProperties.txt. */
  public static URLClassLoader webappLoader(File dir, String declaredLines) throws IOException {
    // Written at the folder's root so the loader finds it as the resource named
    // declaredRuntimeProperties.txt.
    FileUtils.writeStringToFile(new File(dir, "declaredRuntimeProperties.txt"), declaredLines, "UTF-8");
    // A null parent means resources come only from this folder, never from the application class
    // path, so each loader sees just its own declaration.
    return new URLClassLoader(new URL[] {dir.toURI().toURL()}, null);
  }

  public static void main(String[] args) throws Exception {
    File dir = Files.createTempDirectory("managedconf").toFile();
    File props = new File(dir, "managed.runtime.properties");
    FileUtils.writeStringToFile(props, "db.url=jdbc:h2:mem:a\nsecret=s3\n", "UTF-8");
    // Declares only db.url, so secret, though present in the properties file, is undeclared.
    URLClassLoader webapp = webappLoader(new File(dir, "webapp"), "# declared by the application\ndb.url\n");
    // On JDK 12+ the loader's store is held only by its users: keep it while the loader lives.
    ClassLoaderStore store = ClassLoaderStore.get(webapp);

    PropertiesFileResolver resolver = new PropertiesFileResolver(props);
    // Must come before the reads: the declaration is looked up through the context class loader.
    Thread.currentThread().setContextClassLoader(webapp);
    System.out.println("1. db.url = " + resolver.getProperty("db.url"));
    try {
      // secret exists but is undeclared, so this throws and the catch shows the value through the
      // undeclared read.
      resolver.getProperty("secret");
    } catch (PropertyNotDeclaredException e) {
      System.out.println("1. secret: " + e.getMessage() + "; undeclared read gives " + resolver.getPropertyUndeclared("secret"));
    }

    Listener listener = new Listener(webapp);
    resolver.registerConfUpdateListener(listener);
    // The listener sees jdbc:h2:mem:b; after unregistering, the c version reaches only the
    // resolver.
    FileUtils.writeStringToFile(props, "db.url=jdbc:h2:mem:b\n", "UTF-8");
    resolver.configurationUpdated();
    System.out.println("2. listener got db.url = " + listener.last.getProperty("db.url"));
    resolver.unRegisterConfUpdateListener(listener);
    FileUtils.writeStringToFile(props, "db.url=jdbc:h2:mem:c\n", "UTF-8");
    resolver.configurationUpdated();
    System.out.println("2. after unregistering it still has " + listener.last.getProperty("db.url")
        + ", the resolver has " + resolver.getProperty("db.url"));

    // Metadata comes from a separate conf-info file beside the properties, not from the snapshot.
    File confInfo = new File(dir, LrConfigMetadata.ConfInfoFile.CONF_INFO_FILE_NAME);
    FileUtils.writeStringToFile(confInfo, "created=1700000000000\nchecksumMD5=0cc175b9c0f1b6a831c399e269772661\n", "UTF-8");
    LrConfigMetadata meta = new LrConfigMetadata(PropertiesConfigurationUtil.toStringMap(
        PropertiesConfigurationUtil.createPropertiesConfiguration(confInfo)));
    System.out.println("3. created " + meta.getCreatedOnTimestampAsLong() + ", checksum " + meta.getChecksum());

    // 42 is boxed to an Integer; the lookup under a fresh loader gives null, and the identity
    // check prints true because webapp's store is the object held in store.
    ClassLoaderStore.put(webapp, "answer", 42);
    System.out.println("4. store of webapp: answer = " + ClassLoaderStore.get(webapp, "answer")
        + ", of another loader: " + ClassLoaderStore.get(new URLClassLoader(new URL[0]), "answer")
        + " (same store object: " + (store == ClassLoaderStore.get(webapp)) + ")");
    // Removes the properties, declaration and conf-info files together with the folder.
    FileUtils.deleteDirectory(dir);
  }
}
