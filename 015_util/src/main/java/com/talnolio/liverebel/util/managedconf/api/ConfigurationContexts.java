package com.talnolio.liverebel.util.managedconf.api;

import java.io.File;
import java.io.FileFilter;

import org.apache.commons.lang.StringUtils;

/**
 * Context of a managed configuration properties file.
 * <pre>
 * - Configuration context is different from configuration scope (ConfScope)
 * 
 * 
 * Context of a properties file is encoded in its name: mymancfg.ctxid.properties
 * <ul>
 * <li>1) <b>mymancfg</b>  = prefix (global, group or server name)
 * <li>2) <b>ctxid</b>     = defines contextId. Might be empty, then the file is mymancfg.properties.
 * <li>3) <b>properties</b>  = extension
 * </ul>
 * 
 * Each context must have an enum constant, otherwise
 * @see #getContextIdentifierFromServerFile(String, String) fails.
 * </pre>
 */
public enum ConfigurationContexts {
  /**
   * EXPAND has an empty infix and stands for the plain prefix.properties file; every other
   * constant adds ".infix", e.g. SYSPROP with prefix "global" gives global.sysprop before the
   * extension.
   */
  EXPAND(""), RUNTIME("runtime"), SYSPROP("sysprop"), ENV("env"), SCRIPT_ENV("script_env"), LIVEREBEL_AGENT("liverebel_agent"), SERVER("server"), JVMOPT(
      "jvmopt"), TEMPLATE("templates");

  /**
   * prefix of resolved files
   */
  public static final String RESOLVED_FILES_PREFIX = "managed";

  /**
   * starting letters of global property context
   */
  public static final String PREFIX_GLOBAL = "global";

  /**
   * starting letters of serversgroup property context
   */
  public static final String PREFIX_GROUP = "group";

  /**
   * separates prefix and context identifier in file name
   */
  private static final String INFIX_SEPARATOR = ".";

  /**
   * identifies certain context
   */
  private final String contextIdInfix;

  ConfigurationContexts(String infix) {
    this.contextIdInfix = infix;
  }

  public String fileName(String prefix) {
    return PropertiesFileHelper.buildFullName(prefix + getContextIdentifier());
  }

  public String fileNameInGlobal() {
    return fileName(PREFIX_GLOBAL);
  }

  public String fileNameInServersGroup() {
    return fileName(PREFIX_GROUP);
  }

  /**
   * @return String containing context identifier with separator, except for global ConfigurationContexts.EXPAND, which returns just empty String.
   */
  public String getContextIdentifier() {
    // The separator is added only for a non-empty infix, so EXPAND yields "global" rather than
    // "global.".
    return contextIdInfix.length() == 0 ? "" : INFIX_SEPARATOR + contextIdInfix;
  }

  public static ConfigurationContexts fromFileName(String fileName) {
    PropertiesFileHelper.assertValidName(fileName);
    String base = PropertiesFileHelper.extractBaseName(fileName);
    for (ConfigurationContexts e : ConfigurationContexts.values()) {
      // EXPAND is skipped because every name ends with "." plus an empty string; it is returned
      // only when no other suffix matches.
      if (e == ConfigurationContexts.EXPAND || !base.endsWith(INFIX_SEPARATOR + e.contextIdInfix)) {
        continue;
      }
      // The first match in declaration order wins, so an infix that ends another infix can shadow
      // it; "script_env" comes before "env" and is checked first.
      return e;
    }
    return EXPAND;
  }

  /**
   * Hides how properties file names look like. The file without context identifier is also accepted as properties file.
   * 
   * @return file filter accepting properties files of the given prefix, with or without context identifier
   */
  public static FileFilter getPropertiesFileFilterForPrefix(final String prefix) {
    return new FileFilter() {

      @Override
      public boolean accept(File pathname) {
        if (pathname.isDirectory()) {
          return false;
        }
        String fileName = pathname.getName();
        boolean isWithoutInfix = ConfigurationContexts.EXPAND.fileName(prefix).equals(fileName);
        // Names that start with the prefix and a dot are accepted only if the helper finds them
        // valid; a prefix like "srv" does not match "srv2.env.properties".
        return isWithoutInfix || StringUtils.startsWith(fileName, prefix + INFIX_SEPARATOR) && PropertiesFileHelper.isValidName(fileName);
      }

    };

  }

  public static ConfigurationContexts getContextIdentifierFromServerFile(String serverName, String fileName) {
    // The plain server file is checked first, because the substring below assumes a separator
    // after the server name.
    if (EXPAND.fileName(serverName).equals(fileName)) {
      return EXPAND;
    }
    if (StringUtils.startsWith(fileName, serverName)) {
      int serverNameLen = serverName.length();
      int fileNameLen = fileName.length();
      PropertiesFileHelper.assertValidName(fileName);
      // Cuts the part between "serverName." and ".properties"; for server "s1" and file
      // "s1.jvmopt.properties" this gives "jvmopt". The name is validated first, so the extension
      // can be cut off.
      String contextIdInfix = fileName.substring(serverNameLen + INFIX_SEPARATOR.length(), fileNameLen - ".properties".length());
      for (ConfigurationContexts e : values()) {
        if (e.contextIdInfix.equals(contextIdInfix)) {
          return e;
        }
      }
      // An infix with no matching constant is rejected, so every context needs an enum constant.
      throw new IllegalArgumentException("ConfigurationContexts enum constant is not defined for " + contextIdInfix);
    }
    throw new IllegalArgumentException("Expected that fileName '" + fileName + "' starts with serverName '" + serverName + "'");
  }

  /**
   * For SERVERS the source is used as the file prefix; the other scopes ignore source.
   */
  public String fileName(ConfScope confScope, String source) {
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
