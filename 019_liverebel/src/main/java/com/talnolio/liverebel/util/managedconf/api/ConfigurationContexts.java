/*
 * Maps configuration contexts to properties file names and back. Each constant carries an infix
 * that is joined to a prefix (global, group or a server name) with a dot, giving names like
 * prefix.infix.properties. EXPAND has no infix and yields prefix.properties. The static parsers
 * and the file filter reverse or match that naming, and fileName(ConfScope, String) chooses the
 * prefix from the scope.
 */
package com.talnolio.liverebel.util.managedconf.api;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileFilter;

public enum ConfigurationContexts {

  /** Context without infix: its file name is just the prefix followed by the properties suffix. */
  EXPAND(""),
  RUNTIME("runtime"),
  SYSPROP("sysprop"),
  ENV("env"),
  SCRIPT_ENV("script_env"),
  LIVEREBEL_DAEMON("liverebel_daemon"),
  SERVER("server"),
  JVMOPT("jvmopt");

  public static final String RESOLVED_FILES_PREFIX = "managed";
  public static final String PROPERTIES_FILE_SUFFIX = ".properties";
  public static final String PREFIX_GLOBAL = "global";
  public static final String PREFIX_GROUP = "group";

  /** Separates the file name prefix from the context infix. */
  private static final String INFIX_SEPARATOR = ".";

  /**
   * Empty only for EXPAND; getContextIdentifier relies on that to leave out the separator.
   */
  private final String contextIdInfix;

  private ConfigurationContexts(String infix) {
    this.contextIdInfix = infix;
  }

  /**
   * For example, RUNTIME.fileName("global") gives global.runtime.properties, while
   * EXPAND.fileName("global") gives global.properties.
   */
  public String fileName(String prefix) {
    return prefix + getContextIdentifier() + PROPERTIES_FILE_SUFFIX;
  }

  public String fileNameInGlobal() {
    return fileName(PREFIX_GLOBAL);
  }

  public String fileNameInServersGroup() {
    return fileName(PREFIX_GROUP);
  }

  public String getContextIdentifier() {
    return contextIdInfix.length() == 0 ? "" : (INFIX_SEPARATOR + contextIdInfix);
  }

  public static ConfigurationContexts fromFileName(String fileName) {
    if (!StringUtils.endsWith(fileName, PROPERTIES_FILE_SUFFIX)) {
      throw new IllegalArgumentException("Expected that fileName '" + fileName +
          "' ends with serverName '" + PROPERTIES_FILE_SUFFIX + "'");
    }
    // Strips the last .properties, then tests each non-EXPAND infix as a dot-preceded ending, so
    // managed.script_env.properties gives SCRIPT_ENV. A name with no known infix, such as
    // managed.properties, falls back to EXPAND rather than failing.
    String base = fileName.substring(0, fileName.lastIndexOf(PROPERTIES_FILE_SUFFIX));
    for (ConfigurationContexts context : values()) {
      // EXPAND is skipped because its empty infix would reduce the test to endsWith("."), and it
      // is the fallback anyway.
      if (context == EXPAND) {
        continue;
      }
      if (base.endsWith(INFIX_SEPARATOR + context.contextIdInfix)) {
        return context;
      }
    }
    return EXPAND;
  }

  /**
   * @return filter that accepts the properties files of the given server
   */
  public static FileFilter getPropertiesFileFilterForPrefix(final String serverName) {
    return new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
          return false;
        }
        String fileName = pathname.getName();
        // Accepts serverName.properties and any serverName.<infix>.properties; the dot after the
        // server name keeps server s1 from matching files of s10.
        boolean isWithoutInfix = EXPAND.fileName(serverName).equals(fileName);
        return isWithoutInfix ||
            StringUtils.startsWith(fileName, serverName + INFIX_SEPARATOR) &&
                StringUtils.endsWith(fileName, PROPERTIES_FILE_SUFFIX);
      }
    };
  }

  /**
   * Each server has files for each ConfigurationContexts, except for EXPAND context
   * that has serverName + PROPERTIES_FILE_SUFFIX as file name.
   * @return ConfigurationContexts instance according to fileName, and assumes that fileName starts with serverName.
   */
  public static ConfigurationContexts getContextIdentifierFromServerFile(String serverName, String fileName) {
    // Checked first because the EXPAND name has no infix to cut out below.
    if (EXPAND.fileName(serverName).equals(fileName)) {
      return EXPAND;
    }
    if (!StringUtils.startsWith(fileName, serverName)) {
      throw new IllegalArgumentException("Expected that fileName '" + fileName +
        "' starts with serverName '" + serverName + "'");
    }
    if (!StringUtils.endsWith(fileName, PROPERTIES_FILE_SUFFIX)) {
      throw new IllegalArgumentException("Expected that fileName '" + fileName +
          "' ends with serverName '" + PROPERTIES_FILE_SUFFIX + "'");
    }
    // Takes the text between serverName plus the dot and the suffix. For s1 and
    // s1.jvmopt.properties that is substring(3, 9), giving jvmopt. Unlike fromFileName, an unknown
    // infix here throws.
    String contextIdInfix = fileName.substring(serverName.length() + INFIX_SEPARATOR.length(),
      fileName.length() - PROPERTIES_FILE_SUFFIX.length());
    for (ConfigurationContexts e : ConfigurationContexts.values()) {
      if (e.contextIdInfix.equals(contextIdInfix)) {
        return e;
      }
    }
    throw new IllegalArgumentException("ConfigurationContexts enum constant is not defined for " + contextIdInfix);
  }

  /**
   * @throws IllegalArgumentException when confScope is unknown.
   */
  public String fileName(ConfScope confScope, String source) {
    // A null scope also reaches the exception branch, since only identity comparisons are made.
    if (confScope == ConfScope.GLOBAL) {
      return fileNameInGlobal();
    } else if (confScope == ConfScope.SERVER_GROUPS) {
      return fileNameInServersGroup();
    } else if (confScope == ConfScope.SERVERS) {
      return fileName(source);
    } else {
      throw new IllegalArgumentException("Unknown confScope " + confScope);
    }
  }

}
