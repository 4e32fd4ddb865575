/*
 * Maps each kind of managed properties file to the infix in its name, and builds or parses those
 * names. A name is a prefix (global, group or a server name), followed by a dot and the infix when
 * the context has one, and completed by PropertiesFileHelper. EXPAND has no infix and is the
 * fallback when parsing.
 */
package com.talnolio.liverebel.util.managedconf.api;

import org.apache.commons.lang.StringUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * Defines what kind of properties file is used, identified by the infix in its name
 */
public enum  ConfigurationContexts {
    EXPAND(""),
    RUNTIME("runtime"),
    SYSPROP("sysprop"),
    ENV("env"),
    SCRIPT_ENV("script_env"),
    LIVEREBEL_AGENT("liverebel_agent"),
    SERVER("server"),
    JVMOPT("jvmopt"),
    TEMPLATE("templates"),
    ;

    public static final String RESOLVED_FILES_PREFIX = "managed";

    // prefix of the properties file shared across groups
    public static final String PREFIX_GLOBAL = "global";

    // prefix of the properties file with overrides for a group
    public static final String PREFIX_GROUP = "group";

    private static final String INFIX_SEPARATOR = ".";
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

    public String getContextIdentifier() {
        // EXPAND gives an empty identifier and the others give a dot plus the infix; for example
        // RUNTIME gives .runtime, so fileName("global") passes global.runtime to buildFullName.
        return contextIdInfix.length() == 0? "" : INFIX_SEPARATOR + contextIdInfix;
    }

    public static ConfigurationContexts fromFileName(String fileName) {
        PropertiesFileHelper.assertValidName(fileName);
        String base = PropertiesFileHelper.extractBaseName(fileName);
        // EXPAND has no infix and is the fallback
        for (ConfigurationContexts context : values()) {
            // Matching on the dot keeps script_env apart from env: the base group.script_env does
            // not end with .env, so only SCRIPT_ENV matches, while group.env gives ENV.
            if (context != EXPAND && base.endsWith(INFIX_SEPARATOR + context.contextIdInfix))
                return context;
        }
        return EXPAND;
    }

    public static FileFilter getPropertiesFileFilterForPrefix(final String prefix) {
        return new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isDirectory()) return false;

                String fileName = pathname.getName();
                // A file qualifies when it is exactly the prefix's EXPAND name, or starts with the
                // prefix and a dot and has a valid name, so infixed files for the prefix pass as
                // well.
                boolean isWithoutInfix = EXPAND.fileName(prefix).equals(fileName);
                return isWithoutInfix || (StringUtils.startsWith(fileName, prefix + ".") && PropertiesFileHelper.isValidName(fileName));

            }
        };
    }

    /**
     * Server files are named serverName.properties or serverName.infix.properties,
     * where the infix identifies the context.
     */
    public static ConfigurationContexts getContextIdentifierFromServerFile(String serverName, String fileName) {
        if (EXPAND.fileName(serverName).equals(fileName)) return EXPAND;
        if (!StringUtils.startsWith(fileName, serverName))
            throw new IllegalArgumentException("Expected that fileName '" + fileName + "' starts with serverName '" + serverName + "'");
        PropertiesFileHelper.assertValidName(fileName);
        // Strips the server name, one separator and the .properties suffix: for server s1 and
        // s1.jvmopt.properties this is substring(3, 9), giving jvmopt and so JVMOPT; an unknown
        // infix throws.
        String contextIdInfix = fileName.substring(serverName.length() + INFIX_SEPARATOR.length(), fileName.length() - ".properties".length());
        for (ConfigurationContexts e : values()) {
            if (e.contextIdInfix.equals(contextIdInfix)) return e;
        }
        throw new IllegalArgumentException("ConfigurationContexts enum constant is not defined for " + contextIdInfix);
    }

    public String fileName(ConfScope confScopes, String source) {
        // SERVERS uses source as the prefix, so source must be the server name; the other scopes
        // ignore it.
        if (confScopes == ConfScope.GLOBAL) return fileNameInGlobal();
        if (confScopes == ConfScope.SERVER_GROUPS) return fileNameInServersGroup();
        if (confScopes == ConfScope.SERVERS) return fileName(source);
        throw new IllegalArgumentException("Unknown confScope " + confScopes);
    }

}
