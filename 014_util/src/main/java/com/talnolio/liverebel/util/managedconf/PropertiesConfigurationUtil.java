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
   * @return empty properties configuration using UTF-8, no delimiter parsing and $LR{...} placeholders
   */
  public static PropertiesConfiguration createPropertiesConfiguration() {
    PropertiesConfiguration c = new PropertiesConfiguration();
    c.setEncoding("UTF-8"); // properties files are read and written as UTF-8
    // Commas in values stay part of a single value instead of splitting it into a list.
    c.setDelimiterParsingDisabled(true);
    StrSubstitutor substitutor = c.getSubstitutor();
    // Prefix and suffix must match ManagedPropertyPlaceholder so generated placeholders resolve
    // against this configuration.
    substitutor.setVariablePrefix(ManagedPropertyPlaceholder.DEFAULT_SUBSTITUTOR_VAR_PREFIX);
    substitutor.setVariableSuffix(ManagedPropertyPlaceholder.DEFAULT_SUBSTITUTOR_VAR_SUFFIX);
    ConfigurationInterpolator interpolator = c.getInterpolator();
    // Unregister default lookups for sys, env, const
    interpolator.deregisterLookup("sys");
    interpolator.deregisterLookup("env");
    interpolator.deregisterLookup("const");
    return c;
  }

  /**
   * @param sourceFile properties file to be loaded into properties configuration bean
   * @return filled org.apache.commons.configuration.PropertiesConfiguration bean (i.e. with loaded properties)
   * @throws RuntimeException when properties file is not accessible for some reason
   */
  public static PropertiesConfiguration createPropertiesConfiguration(File sourceFile) {
    return createPropertiesConfiguration(sourceFile, false);
  }

  /**
   * <p>Creates properties configuration object from source file if source file exists.</p>
   * 
   * @param sourceFile properties file to be loaded into properties configuration bean
   * @param ignoreIfFileIsMissing if set true then if file not found or it is directory then ignore it.
   * @return filled org.apache.commons.configuration.PropertiesConfiguration bean (i.e. with loaded properties)
   * @throws RuntimeException when properties file is not accessible for some reason
   */
  public static PropertiesConfiguration createPropertiesConfiguration(File sourceFile, boolean ignoreIfFileIsMissing) {
    PropertiesConfiguration c = createPropertiesConfiguration();
    try {
      // A missing file or a directory yields an empty configuration only when asked; otherwise
      // load fails and is rethrown unchecked.
      if (ignoreIfFileIsMissing && !sourceFile.isFile()) {
        return c;
      }
      c.load(sourceFile);
    } catch (ConfigurationException e) {
      throw new RuntimeException("Failed to load properties from " + sourceFile, e);
    }
    return c;
  }

  /**
   * @param first first source file to be loaded into properties configuration bean
   * @param additionalFilesToLoad further source files, loaded in order
   * @return filled org.apache.commons.configuration.PropertiesConfiguration bean (i.e. with loaded properties)
   * @throws RuntimeException when any of properties files is not accessible for some reason
   */
  public static PropertiesConfiguration getProperties(File first, File... additionalFilesToLoad) {
    return getProperties(false, first, additionalFilesToLoad);
  }

  /**
   * @param ignoreIfFileIsMissing if set true then if file not found or it is directory then ignore it.
   * @param first first source file to be loaded into properties configuration bean
   * @param additionalFilesToLoad further source files, loaded in order
   * 
   * @return filled org.apache.commons.configuration.PropertiesConfiguration bean (i.e. with loaded properties)
   * @throws RuntimeException when any of properties files is not accessible for some reason
   */
  static PropertiesConfiguration getProperties(boolean ignoreIfFileIsMissing, File first, File... additionalFilesToLoad) {
    PropertiesConfiguration c = createPropertiesConfiguration(first, ignoreIfFileIsMissing);
    // A null or empty varargs array just returns the first file's properties.
    if (additionalFilesToLoad != null && additionalFilesToLoad.length > 0) {
      loadFiles(ignoreIfFileIsMissing, c, additionalFilesToLoad);
    }

    return c;
  }

  /**
   * Loads properties from additional files into given properties configuration modeled object.
   * 
   * @param ignoreIfFileIsMissing if set true then files that are missing or directories are skipped
   * @param c the modeled properties configuration object
   * @param filesToLoad files, from which properties to load from
   *  
   * NB! Overwrites properties if property with same name already exists!
   */
  private static void loadFiles(boolean ignoreIfFileIsMissing, PropertiesConfiguration c, File... filesToLoad) {
    // Files are applied in order, so a later file's value for a key wins over earlier ones.
    for (File fileToLoad : filesToLoad) {
      if (ignoreIfFileIsMissing && !fileToLoad.isFile()) {
        continue;
      }
      // Each file is loaded strictly, so a skipped check still throws if the file is unreadable.
      PropertiesConfiguration tmp = createPropertiesConfiguration(fileToLoad);
      for (Iterator<String> it = tmp.getKeys(); it.hasNext();) {
        String propName = it.next();
        // Raw values are copied, so placeholders stay unresolved in the merged result.
        c.setProperty(propName, tmp.getProperty(propName));
      }
    }
  }

  /**
   * If the file does not exist, it will be created.
   */
  public static void insertOrUpdate(Map<String, String> props, File file) {
    // Existing entries not in props are kept; keys in props replace their values.
    boolean exists = file.exists();
    if (!exists) {
      File parent = file.getParentFile();
      if (parent != null) {
        // Parent directories are created first so save can write a new file; mkdirs failure is not
        // checked here.
        parent.mkdirs();
      }
    }
    try {
      // A new configuration keeps UTF-8 and the $LR{...} settings when saved.
      PropertiesConfiguration configuration = exists ? getProperties(file) : createPropertiesConfiguration();
      for (Map.Entry<String, String> entry : props.entrySet()) {
        String key = entry.getKey();
        String value = entry.getValue();
        configuration.setProperty(key, value);
      }
      configuration.save(file);
    } catch (ConfigurationException e) {
      throw new RuntimeException("Could not update properties at '" + file + "'", e);
    }
  }

  /**
   * Returns the properties written out in properties-file format.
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
   * @param conf configuration object - i.e. java representation of .properties file.
   * @return map of property names to their string values
   */
  public static Map<String, String> toStringMap(AbstractConfiguration conf) {
    if (conf == null) {
      return Collections.emptyMap();
    }
    Map<String, String> propsMap = new HashMap<String, String>();
    // Values go through getString, so placeholders are interpolated; a HashMap gives no key order.
    for (Iterator<String> it = conf.getKeys(); it.hasNext();) {
      try {
        String propKey = it.next();
        String propVal = conf.getString(propKey);
        propsMap.put(propKey, propVal);
      } catch (IllegalStateException e) {
        // properties whose value cannot be read are ignored
      }
    }
    return propsMap;
  }

  /**
   * @param unorderedProps props object loaded from properties file
   * @return properties object that has properties sorted by keys
   */
  public static PropertiesConfiguration getPropsOrderedByKey(PropertiesConfiguration unorderedProps) {
    PropertiesConfiguration orderedProps = createPropertiesConfiguration();
    // Ten is only the initial list capacity; any number of keys is read.
    List<String> propKeys = toList(unorderedProps.getKeys(), 10);
    // TreeSet sorts keys by natural string order and drops duplicates.
    Set<String> keysOrdered = new TreeSet<String>(propKeys);
    for (String key : keysOrdered) {
      orderedProps.setProperty(key, unorderedProps.getProperty(key));
    }
    return orderedProps;
  }

  /**
   * Copies all properties of newProps into propsToUpdate, overwriting already existing values.
   *
   * @param propsToUpdate - properties that we want to get from other properties different or missing properties
   * @param newProps - new properties, that have to be merged into existing properties
   */
  public static void addAll(PropertiesConfiguration propsToUpdate, PropertiesConfiguration newProps) {
    for (Iterator<String> it = newProps.getKeys(); it.hasNext();) {
      String key = it.next();
      // Keys only in propsToUpdate are left untouched.
      propsToUpdate.setProperty(key, newProps.getProperty(key));
    }
  }

  /**
   * Util method to convert iterator with initial capacity
   */
  public static <T> List<T> toList(Iterator<T> iterator, int estimatedSize) {
    if (iterator == null) {
      throw new NullPointerException("Iterator must not be null");
    }
    // Zero or negative sizes are rejected even though the list would grow anyway.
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
