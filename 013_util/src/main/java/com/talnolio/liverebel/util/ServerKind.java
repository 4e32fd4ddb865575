/*
 * Classifies servers into five kinds, with one predicate per kind and a combined check for kinds
 * that can serve files.
 */
package com.talnolio.liverebel.util;

public enum ServerKind {
    
    DATABASE,
    FILE,
    WEB_PROXY,
    APPSERVER,
    STANDALONE;

    public boolean isAppServer() {
        return this == APPSERVER;
    }
    
    public boolean isDatabase() {
        return this == DATABASE;
    }
    
    public boolean isFile() {
        return this == FILE;
    }
    
    public boolean isWebProxy() {
        return this == WEB_PROXY;
    }
    
    public boolean isStandalone() {
        return this == STANDALONE;
    }
    
    public boolean hasFileServerCapability() {
        // True for FILE and WEB_PROXY only; the other three kinds return false.
        return isFile() || isWebProxy();
    }
    
    public static ServerKind forName(String name) {
        // A null name yields null instead of throwing. An unknown or differently cased name still
        // throws IllegalArgumentException from valueOf.
        return name == null ? null : valueOf(ServerKind.class, name);
    }
    
}
