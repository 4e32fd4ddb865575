package com.talnolio.liverebel.util.managedconf;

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

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.interpol.ConfigurationInterpolator;
import org.apache.commons.lang.text.StrSubstitutor;

public class PropertiesConfigurationUtil {

  /**
   * Creates {@link PropertiesConfiguration} with utf-8 encoding, disabled delimiter parsing and variables written as $LR{xxx}
   */
  public static PropertiesConfiguration createPropertiesConfiguration() {
    PropertiesConfiguration c = new PropertiesConfiguration();
    c.setEncoding("UTF-8");
    // With delimiter parsing off, a value such as "a,b" stays one string instead of becoming a
    // list.
    c.setDelimiterParsingDisabled(true);
    StrSubstitutor substitutor = c.getSubstitutor();
    // Variables are written as $LR{name}, so plain ${name} text in values stays literal.
    substitutor.setVariablePrefix("$LR{");
    substitutor.setVariableSuffix("}");

    /*
     * Additionally disable interpolation for sys, env and const, so no environment variable, system property or constant value is resolved.
     */
    ConfigurationInterpolator interpolator = c.getInterpolator();
    interpolator.deregisterLookup("sys");
    interpolator.deregisterLookup("env");
    interpolator.deregisterLookup("const");
    return c;
  }

  public static PropertiesConfiguration createPropertiesConfiguration(File sourceFile) {
    return createPropertiesConfiguration(sourceFile, false);
  }

  /**
   * Creates {@link PropertiesConfiguration} and load properties from sourceFile
   */
  public static PropertiesConfiguration createPropertiesConfiguration(File sourceFile, boolean ignoreIfFileIsMissing) {
    PropertiesConfiguration c = PropertiesConfigurationUtil.createPropertiesConfiguration();
    try {
      // Only when missing files are allowed is the empty configuration returned; otherwise load
      // runs and fails, and that failure is rethrown unchecked.
      if (ignoreIfFileIsMissing && !sourceFile.isFile()) {
        return c;
      }
      c.load(sourceFile);
      return c;
    } catch (ConfigurationException e) {
      throw new RuntimeException("Failed to load properties from " + sourceFile, e);
    }
  }

  /**
   * Loads properties from files and returns it.
   * 
   * @param first
   *          mandatory file to be loaded
   * @param additionalFilesToLoad
   *          optional files to be loaded
   * @return loaded properties
   */
  public static PropertiesConfiguration getProperties(File first, File... additionalFilesToLoad) {
    return getProperties(false, first, additionalFilesToLoad);
  }

  /**
   * Loads properties from files and returns it.
   * 
   * @param first
   *          file to be loaded
   * @param ignoreIfFileIsMissing
   *          if true, files that do not exist are skipped
   * @param additionalFilesToLoad
   *          optional files to be loaded
   * @return loaded properties
   */
  public static PropertiesConfiguration getProperties(boolean ignoreIfFileIsMissing, File first, File... additionalFilesToLoad) {
    // The first file is loaded first; values from additional files override its keys in order, so
    // the last file to define a key wins.
    PropertiesConfiguration c = createPropertiesConfiguration(first, ignoreIfFileIsMissing);
    if (additionalFilesToLoad != null && additionalFilesToLoad.length > 0) {
      loadFiles(ignoreIfFileIsMissing, c, additionalFilesToLoad);
    }
    return c;
  }

  private static void loadFiles(boolean ignoreIfFileIsMissing, PropertiesConfiguration c, File... filesToLoad) {
    for (File fileToLoad : filesToLoad) {
      // Missing files are skipped only when ignoreIfFileIsMissing is true; otherwise loading one
      // fails with a RuntimeException.
      if (!ignoreIfFileIsMissing || fileToLoad.isFile()) {
        // Each file is read into its own configuration and copied key by key, so later files
        // replace earlier values rather than add to them.
        PropertiesConfiguration tmp = createPropertiesConfiguration(fileToLoad);
        for (Iterator<String> it = tmp.getKeys(); it.hasNext();) {
          String propName = it.next();
          c.setProperty(propName, tmp.getProperty(propName));
        }
      }
    }
  }

  /**
   * Inserts or updates the given {@code props} in the given properties file {@code file}.
   */
  public static void insertOrUpdate(Map<String, String> props, File file) {
    // Checked before mkdirs, so a new file starts from an empty configuration instead of being
    // loaded. A file without a parent path needs no directory structure created.
    final boolean exists = file.exists();
    if (!exists) {
      // create directory structure
      File parentDir = file.getParentFile();
      if (parentDir != null) {
        parentDir.mkdirs();
      }
    }

    try {
      // load already existing properties from file
      PropertiesConfiguration configuration = exists ? getProperties(file) : createPropertiesConfiguration();

      // update (includes insert if not already present) with new props
      for (Map.Entry<String, String> entry : props.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        configuration.setProperty(key, value);
      }

      // save updated props
      configuration.save(file);
    } catch (ConfigurationException e) {
      throw new RuntimeException("Could not update properties at '" + file + "'", e);
    }
  }

  /**
   * Returns properties content as String
   * 
   * @return String containing properties file content
   */
  public static String getStringContent(PropertiesConfiguration props, String source) {
    final StringWriter sw = new StringWriter();
    try {
      props.save(sw);
    } catch (ConfigurationException e) {
      throw new RuntimeException("Failed to get content of properties from " + source, e);
    }
    return sw.toString();
  }

  public static Map<String, String> toStringMap(AbstractConfiguration conf) {
    if (conf == null) {
      return Collections.emptyMap();
    }
    Map<String, String> propsMap = new HashMap<>();
    // A null configuration gives an immutable empty map; otherwise a new mutable map is filled.
    for (Iterator<String> it = conf.getKeys(); it.hasNext();) {
      try {
        String propKey = it.next();
        String propVal = conf.getString(propKey);
        propsMap.put(propKey, propVal);
      } catch (IllegalStateException e) {
        // properties whose value cannot be read are skipped
      }
    }
    return propsMap;
  }

  /**
   * @return {@link PropertiesConfiguration} where properties are ordered by key.
   */
  public static PropertiesConfiguration getPropsOrderedByKey(PropertiesConfiguration unorderedProps) {
    PropertiesConfiguration orderedProps = PropertiesConfigurationUtil.createPropertiesConfiguration();
    // 10 is only the starting capacity; any number of keys is collected.
    List<String> propKeys = PropertiesConfigurationUtil.toList(unorderedProps.getKeys(), 10);
    // TreeSet sorts keys in natural String order, so "b.x" comes after "a.z" and upper case before
    // lower case.
    Set<String> keysOrdered = new TreeSet<>(propKeys);
    for (String key : keysOrdered) {
      orderedProps.setProperty(key, unorderedProps.getProperty(key));
    }
    return orderedProps;
  }

  /**
   * Adds/updates all properties in {@code newProps} to {@code propsToUpdate}
   * 
   */
  public static void addAll(PropertiesConfiguration propsToUpdate, PropertiesConfiguration newProps) {
    for (Iterator<String> it = newProps.getKeys(); it.hasNext();) {
      String key = it.next();
      propsToUpdate.setProperty(key, newProps.getProperty(key));
    }
  }

  public static <T> List<T> toList(Iterator<T> iterator, int estimatedSize) {
    if (iterator == null) {
      throw new NullPointerException("Iterator must not be null");
    }
    // Zero or negative sizes are rejected even though an empty iterator would need no space.
    if (estimatedSize < 1) {
      throw new IllegalArgumentException("Estimated size must be greater than 0");
    }
    List<T> list = new ArrayList<>(estimatedSize);
    while (iterator.hasNext()) {
      list.add(iterator.next());
    }
    return list;
  }

}
