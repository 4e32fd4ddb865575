package com.talnolio.liverebel.util.managedconf.api;

import java.io.File;
import java.io.FileFilter;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * <p>Contexts in which we can use configuration properties. All sets of properties belong to one context.</p>
 * <p>Context identifier is part of the unique name for configuration.</p>
 * @see PropertyVO
 */
public enum ConfigurationContexts {
  /**
   * Set of properties without a context infix in the file name
   */
  EXPAND(""),

  /**
   * Set of runtime properties
   */
  RUNTIME("runtime"),

  /**
   * Set of properties used as system properties
   */
  SYSPROP("sysprop"),

  /**
   * Set of properties used as process environment variables
   */
  ENV("env"),

  /**
   * Set of properties used as process environment variables for scripts
   */
  SCRIPT_ENV("script_env"),
  /**
   * Set of properties used for the LiveRebel daemon
   */
  LIVEREBEL_DAEMON("liverebel_daemon"),

  /** Context of server properties */
  SERVER("server"),

  /** Context of JVM options. */
  JVMOPT("jvmopt");

  /** Prefix of resolved context properties files */
  public static final String RESOLVED_FILES_PREFIX = "managed";

  /** All context properties files should have this suffix */
  public static final String PROPERTIES_FILE_SUFFIX = ".properties";

  /**
   * Used as file-name prefixes, e.g. "global.runtime.properties" or "group.env.properties".
   */
  public static final String PREFIX_GLOBAL = "global";
  public static final String PREFIX_GROUP = "group";

  private final static String INFIX_SEPARATOR = ".";

  private final String contextIdInfix;

  ConfigurationContexts(String infix) {
    this.contextIdInfix = infix;
  }

  /** @return full name of properties file for given context */
  public String fileName(String prefix) {
    // e.g. prefix "web1" with RUNTIME gives "web1.runtime.properties", with EXPAND
    // "web1.properties".
    return prefix + getContextIdentifier() + PROPERTIES_FILE_SUFFIX;
  }

  /**
   * @return full name of properties file for given context (global context file name)
   */
  public String fileNameInGlobal() {
    return fileName(PREFIX_GLOBAL);
  }

  /**
   * @return full name of properties file for given context (servers group context file name)
   */
  public String fileNameInServersGroup() {
    return fileName(PREFIX_GROUP);
  }

  /**
   * 
   * @return infix of the file name of given context
   */
  public String getContextIdentifier() {
    // EXPAND has an empty infix, so no separator is added for it.
    return contextIdInfix.length() == 0 ? "" : INFIX_SEPARATOR + contextIdInfix;
  }

  public static ConfigurationContexts fromFileName(String fileName) {
    if (!StringUtils.endsWith(fileName, PROPERTIES_FILE_SUFFIX)) {
      throw new IllegalArgumentException("Expected that fileName '" + fileName + "' ends with serverName '" + PROPERTIES_FILE_SUFFIX + "'");
    }
    // lastIndexOf strips only the final ".properties" suffix.
    String base = fileName.substring(0, fileName.lastIndexOf(PROPERTIES_FILE_SUFFIX));
    // Constants are checked in declaration order and the first matching suffix wins;
    // "x.script_env" does not end with ".env", so ENV does not capture it.
    for (ConfigurationContexts context : values()) {
      if (context != EXPAND) { // EXPAND has no infix and is the fallback
        if (base.endsWith(INFIX_SEPARATOR + context.contextIdInfix)) {
          return context;
        }
      }
    }
    return EXPAND;
  }

  /**
   * @return FileName-FileFilter (so context identifier could be extracted from properties file name)
   * for .properties files with name that starts with given serverName
   */
  public static FileFilter getPropertiesFileFilterForPrefix(String serverName) {
    return new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        // Directories are rejected even if their names match.
        if (pathname.isDirectory()) {
          return false;
        }
        String fileName = pathname.getName();
        // file name is exactly serverName + ".properties" (no context infix)
        boolean isWithoutInfix = EXPAND.fileName(serverName).equals(fileName);
        // or file name must contain the prefix and the suffix
        return isWithoutInfix || (StringUtils.startsWith(fileName, serverName + INFIX_SEPARATOR) && StringUtils.endsWith(fileName, PROPERTIES_FILE_SUFFIX));
      }
    };
  }

  public static ConfigurationContexts getContextIdentifierFromServerFile(String serverName, String fileName) {
    if (EXPAND.fileName(serverName).equals(fileName)) {//e.g. myServer.properties
      return EXPAND;
    }
    // The check is only a prefix match, so "web10.runtime.properties" passes for "web1" and then
    // yields a wrong infix.
    if (!StringUtils.startsWith(fileName, serverName)) {
      throw new IllegalArgumentException("Expected that fileName '" + fileName + "' starts with serverName '" + serverName + "'");
    }
    if (!StringUtils.endsWith(fileName, PROPERTIES_FILE_SUFFIX)) {
      throw new IllegalArgumentException("Expected that fileName '" + fileName + "' ends with serverName '" + PROPERTIES_FILE_SUFFIX + "'");
    }
    // Strips "serverName." and ".properties", e.g. "web1.jvmopt.properties" gives "jvmopt".
    String contextIdInfix = fileName.substring(serverName.length() + INFIX_SEPARATOR.length(), fileName.length() - PROPERTIES_FILE_SUFFIX.length());
    for (ConfigurationContexts e : values()) {
      if (e.contextIdInfix.equals(contextIdInfix)) {
        return e;
      }
    }
    // Unknown infixes fail here rather than falling back to EXPAND.
    throw new IllegalArgumentException("ConfigurationContexts enum constant is not defined for " + contextIdInfix);
  }

  /**
   * source is used only for SERVERS, where it is the file-name prefix.
   */
  public String fileName(ConfScope confScope, String source) {
    if (confScope == ConfScope.GLOBAL) {
      return fileNameInGlobal();
    }

    if (confScope == ConfScope.SERVER_GROUPS) {
      return fileNameInServersGroup();
    }

    if (confScope == ConfScope.SERVERS) {
      return fileName(source);
    }

    throw new IllegalArgumentException("Unknown confScope " + confScope);
  }

}
