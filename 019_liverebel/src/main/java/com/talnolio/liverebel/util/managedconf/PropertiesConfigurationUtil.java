package com.talnolio.liverebel.util.managedconf;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.interpol.ConfigurationInterpolator;
import org.apache.commons.lang.text.StrSubstitutor;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Static helpers that build, merge, save and convert PropertiesConfiguration instances that all
 * share the same encoding, delimiter and $LR{} interpolation settings.
 */
public class PropertiesConfigurationUtil {

  /**
   * Every configuration created in this class goes through here, so loaded, merged and saved files
   * all use UTF-8, keep commas literal and expand only $LR{name} references.
   */
  public static PropertiesConfiguration createPropertiesConfiguration() {
    PropertiesConfiguration c = new PropertiesConfiguration();
    c.setEncoding("UTF-8");
    // Disable auto delimiter parsing, so that comma (',') character can be used without escaping.
    // Only disables single character delimiter parsing, not '/n' parsing (multi-line values are allowed).
    c.setDelimiterParsingDisabled(true);
    // Avoid using default resolving and replace it with LiveRebel's variables
    StrSubstitutor substitutor = c.getSubstitutor();
    // With this prefix a value like "$LR{host}" is replaced by the value of key "host", while a
    // plain "${host}" is no longer treated as a reference.
    substitutor.setVariablePrefix("$LR{");
    substitutor.setVariableSuffix("}");
    // Drop the system property, environment and constant lookups
    ConfigurationInterpolator interpolator = c.getInterpolator();
    // After these removals a reference such as "$LR{sys:user.home}" can no longer read JVM system
    // properties, environment variables or constants; only keys of the configuration itself
    // resolve.
    interpolator.deregisterLookup("sys");
    interpolator.deregisterLookup("env");
    interpolator.deregisterLookup("const");


    return c;
  }

  /**
   * @param sourceFile the file to load properties from
   * @return new instance of {@link PropertiesConfiguration} configured according to our needs
   *         See {@link #createPropertiesConfiguration()} and
   *         also loads properties from sourceFile into new {@link PropertiesConfiguration} instance.
   */
  public static PropertiesConfiguration createPropertiesConfiguration(File sourceFile) {
    return createPropertiesConfiguration(sourceFile, false);
  }

  /**
   * @param sourceFile the file to load properties from
   * @param ignoreIfFileIsMissing if true, then do nothing when file is missing. Otherwise, the file must exist
   * @return new instance of {@link PropertiesConfiguration} configured according to our needs
   *         See {@link #createPropertiesConfiguration()} and
   *         also loads properties from sourceFile into new {@link PropertiesConfiguration} instance.
   */
  public static PropertiesConfiguration createPropertiesConfiguration(File sourceFile, boolean ignoreIfFileIsMissing) {
    PropertiesConfiguration c = createPropertiesConfiguration();
    try {
      // With the flag set, a missing path or a directory yields an empty configuration instead of
      // an error.
      if (ignoreIfFileIsMissing && !sourceFile.isFile()) {
        return c;
      }
      c.load(sourceFile);
    } catch (ConfigurationException e) {
      // Load failures become unchecked and name the file, so callers need no
      // ConfigurationException handling.
      throw new RuntimeException("Failed to load properties from " + sourceFile, e);
    }
    return c;
  }

  /**
   * Loads properties from all specified sources into one
   * PropertiesConfiguration instance, which makes it possible to get interpolation of $LR{}
   * based on properties in source files.
   * Latter files can override properties from earlier ones.
   *
   * @param first file to load properties from
   * @param additionalFilesToLoad if any then will be also loaded later. These are allowed to override properties
   * from earlier ones.
   */
  public static PropertiesConfiguration getProperties(File first, File... additionalFilesToLoad) {
    return getProperties(false, first, additionalFilesToLoad);
  }

  /**
   * Loads properties from all specified sources into one
   * PropertiesConfiguration instance, which makes it possible to get interpolation of $LR{}
   * based on properties in source files.
   * Latter files can override properties from earlier ones.
   *
   * @param ignoreIfFileIsMissing if true, then do nothing when file is missing. Otherwise, the file must exist
   * @param first file to load properties from
   * @param additionalFilesToLoad if any then will be also loaded later. These are allowed to override properties
   * from earlier ones.
   */
  static PropertiesConfiguration getProperties(boolean ignoreIfFileIsMissing, File first, File... additionalFilesToLoad) {
    PropertiesConfiguration c = createPropertiesConfiguration(first, ignoreIfFileIsMissing);

    // A null or empty varargs array leaves the result holding only the first file.
    if (additionalFilesToLoad != null && additionalFilesToLoad.length > 0) {
      loadFiles(ignoreIfFileIsMissing, c, additionalFilesToLoad);
    }

    return c;
  }

  /**
   * Each file is read into its own configuration and copied key by key, so a later file replaces
   * an earlier value for the same key, while keys it lacks keep their earlier values.
   */
  private static void loadFiles(boolean ignoreIfFileIsMissing, PropertiesConfiguration c, File... filesToLoad) {
    for (File fileToLoad : filesToLoad) {
      // When the flag is false a missing file is still loaded and fails with a RuntimeException.
      if (!ignoreIfFileIsMissing || fileToLoad.isFile()) {
        PropertiesConfiguration tmp = createPropertiesConfiguration(fileToLoad);
        Iterator<String> it = tmp.getKeys();
        while (it.hasNext()) {
          String propName = it.next();
          c.setProperty(propName, tmp.getProperty(propName));
        }
      }
    }
  }

  /**
   * Updates and persist properties in a file.
   *
   * @param props  to insert into file
   * @param file   location.
   */
  public static void insertOrUpdate(Map<String, String> props, File file) {
    // Existence is checked before any directory is created, and it decides whether current
    // contents are kept.
    boolean exists = file.exists();
    if (!exists) {
      File parent = file.getParentFile();
      if (parent != null)
        parent.mkdirs();
    }

    try {
      // An existing file is loaded first, so keys not in props survive the rewrite; save writes
      // the whole file back.
      PropertiesConfiguration configuration = exists ? PropertiesConfigurationUtil.getProperties(file) : createPropertiesConfiguration();

      for (Map.Entry<String, String> entry : props.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();

        // setProperty replaces every value of the key, so a key that occurs twice in the file ends
        // with one value.
        configuration.setProperty(key, value);
      }

      configuration.save(file);
    } catch (ConfigurationException e) {
      throw new RuntimeException("Could not update properties at '" + file + "'", e);
    }
  }

  /**
   * Get string representation of properties.
   *
   * @param props to get content of
   * @param source the name of file from where properties were loaded. Needed to give more human-readable exception message.
   * @return string representation
   */
  public static String getStringContent(PropertiesConfiguration props, String source) {
    StringWriter sw = new StringWriter();
    try {
      props.save(sw);
    } catch (ConfigurationException e) {
      throw new RuntimeException("Failed to get content of properties from " + source, e);
    }
    return sw.toString();
  }

  /**
   * Converts PropertiesConfiguration to Map<String, String>.
   * @param conf configuration to convert, may be null
   * @return Map<String, String> where each property key maps to corresponding property value (converted to string).
   */
  public static Map<String, String> toStringMap(AbstractConfiguration conf) {
    // A null configuration gives an empty immutable map, so callers must not add to the result.
    if (conf == null) {
      return Collections.emptyMap();
    }
    Map<String, String> propsMap = new HashMap<String, String>();
    Iterator<String> it = conf.getKeys();
    while (it.hasNext()) {
      // An entry whose read throws IllegalStateException is skipped, so the map can hold fewer
      // keys than the configuration.
      try {
        String propKey = it.next();
        String propVal = conf.getString(propKey);
        propsMap.put(propKey, propVal);
      } catch (IllegalStateException e) {
        // skip entries that cannot be read
      }
    }
    return propsMap;
  }

  public static PropertiesConfiguration getPropsOrderedByKey(PropertiesConfiguration unorderedProps) {
    PropertiesConfiguration orderedProps = createPropertiesConfiguration();
    // The 10 is only the starting list capacity; any number of keys is copied.
    List<String> propKeys = toList(unorderedProps.getKeys(), 10);
    // TreeSet sorts by natural String order, which is case-sensitive: "B" comes before "a".
    Set<String> keysOrdered = new TreeSet<String>(propKeys);
    for (String key : keysOrdered) {
      orderedProps.setProperty(key, unorderedProps.getProperty(key));
    }
    return orderedProps;
  }

  /**
   * Values from newProps replace existing values of the same key; keys only in propsToUpdate are
   * kept.
   */
  public static void addAll(PropertiesConfiguration propsToUpdate, PropertiesConfiguration newProps) {
    Iterator<String> it = newProps.getKeys();
    while (it.hasNext()) {
      String key = it.next();
      propsToUpdate.setProperty(key, newProps.getProperty(key));
    }
  }

  public static <T> List<T> toList(final Iterator<T> iterator, int estimatedSize) {
    if (iterator == null) {
      throw new NullPointerException("Iterator must not be null");
    }
    // Zero or a negative size is rejected even though ArrayList would accept zero.
    if (estimatedSize < 1) {
      throw new IllegalArgumentException("Estimated size must be greater than 0");
    }
    List<T> list = new ArrayList<T>(estimatedSize);
    while (iterator.hasNext()) {
      list.add(iterator.next());
    }
    return list;
  }

}
