package com.talnolio.liverebel.util.managedconf;

import org.apache.commons.logging.LogFactory;
import com.talnolio.liverebel.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Extended configuration file helper for LiveRebel conf (setting + conf) file
 * support.  The main functionality added compared to the standard {@link
 * PropertiesConfiguration} is support for recording and exposing the files
 * (and some metadata) via which the configuration was loaded and the ability
 * to merge props from a new file atop the existing ones.<br><br>
 * LRPropertiesConfiguration also enables the use of backslashes in propery
 * values without escaping them.  <br><br>
 * Also, it enables "safe" usage of the backslash symbol '\\' in property
 * values (without having to escape it) by overriding the standard behavior of
 * escaping it (as \\\\).
 *
 */
public class LRPropertiesConfiguration extends PropertiesConfiguration {

  private final List<Pair<File, Date>> loadInfo = new ArrayList<Pair<File, Date>>();
  private PropertiesConfiguration confInfo;

  /**
   * See the class description.
   */
  private static class LrPropertiesIOFactory implements IOFactory {

    private class LrPropertiesWriter extends PropertiesConfiguration.PropertiesWriter {
      public LrPropertiesWriter(Writer writer, char delimiter) {
        super(writer, delimiter);
      }

      @Override
      public void writeProperty(String key, Object value, boolean forceSingleLine) throws IOException {
        write(key);
        write(fetchSeparator(key, value));
        write(String.valueOf(value));
        writeln(null);
      }

    }

    public PropertiesReader createPropertiesReader(Reader in, char delimiter) {
      // Input passes through BackslashEscapingReader before the standard reader parses it, so a
      // single backslash in a value can be read literally rather than as an escape.
      return new PropertiesReader(new BackslashEscapingReader(in), delimiter);
    }

    public PropertiesWriter createPropertiesWriter(Writer out, char delimiter) {
      return new LrPropertiesWriter(out, delimiter);
    }

  }

  /**
   * One stateless factory is shared by every instance.
   */
  private static final IOFactory ioFactory = new LrPropertiesIOFactory();

  public LRPropertiesConfiguration() {
    super();
    setEncoding("UTF-8");
    // Only list splitting on the delimiter is turned off; backslash handling stays with the
    // reader.
    setDelimiterParsingDisabled(true); // disables comma splitting, but not backslash
    setIOFactory(ioFactory);
    setLogger(LogFactory.getLog(PropertiesConfiguration.class));
  }

  @Override
  public void load(File fileToLoad) throws ConfigurationException {
    // The time is taken before loading, so each entry records when loading began, not when it
    // finished.
    Date loadingStarted = new Date();
    super.load(fileToLoad);
    // Recorded only after super.load returns; a file that throws ConfigurationException leaves no
    // entry.
    loadInfo.add(Pair.of(fileToLoad, loadingStarted));
  }

  /**
   * Keys from the new file overwrite existing values of the same name; keys missing from it keep
   * their current values. Files are recorded in load order.
   */
  void loadMore(File fileToLoad) {
    Date loadingStarted = new Date();
    LRPropertiesConfiguration tmp = PropertiesConfigurationUtil.createPropertiesConfiguration(fileToLoad);
    Iterator<String> it = tmp.getKeys();
    while (it.hasNext()) {
      String propName = it.next();
      setProperty(propName, tmp.getProperty(propName));
    }
    loadInfo.add(Pair.of(fileToLoad, loadingStarted));
  }

  /**
   * Loads additional information about the loaded conf
   * from a file named confInfo.properties located in the managedConfDir.
   */
  public void loadConfInfo(File managedConfDir) {
    confInfo = getConfInfoProps(managedConfDir);
  }

  /**
   * Returns null when confInfo.properties is absent or is not a regular file, so confInfo can stay
   * null.
   */
  private static PropertiesConfiguration getConfInfoProps(File managedConfDir) {
    File managedConfInfo = new File(managedConfDir, "confInfo.properties");
    if (managedConfInfo.isFile()) {
      LRPropertiesConfiguration confInfo = PropertiesConfigurationUtil.createPropertiesConfiguration(managedConfInfo);
      return confInfo;
    } else {
      return null;
    }
  }

  @Override
  public String toString() {
    return toString(false);
  }

  /**
   * Property values are listed only on request; by default just the names appear.
   */
  public String toString(boolean includePropValues) {
    Map<String, String> props = PropertiesConfigurationUtil.toStringMap(this);
    Set<String> propNames = props.keySet();
    StringBuilder sb = new StringBuilder(super.toString());
    sb.append("\n\tloadInfo[").append(loadInfo).append("]");
    sb.append("\n\tconfInfo[");
    if (confInfo == null) {
      sb.append("null");
    } else {
      sb.append(PropertiesConfigurationUtil.toStringMap(confInfo));
    }
    sb.append("]");
    if (includePropValues) {
      sb.append("\n\tprops[");
      sb.append(props);
    } else {
      sb.append("\n\tpropNames[");
      sb.append(propNames);
    }
    sb.append("]");
    return sb.append("\n]").toString();
  }

}
