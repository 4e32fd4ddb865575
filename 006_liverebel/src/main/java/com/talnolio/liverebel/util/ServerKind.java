/*
 * Five server kinds with helper predicates. APPSERVER and STANDALONE both count as app servers,
 * because isAppServer only excludes the database, file and web proxy kinds.
 */
package com.talnolio.liverebel.util;

public enum ServerKind {	
	DATABASE, 
	FILE,	
	WEB_PROXY, 
	APPSERVER, 
	STANDALONE;
	
	public boolean isAppServer() {
		return !isDatabase() && !isFile() && !isWebProxy();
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
		return isFile() || isWebProxy();
	}  
	
	/**
	 * Null maps to null. Any other name must match a constant exactly, or Enum.valueOf throws
	 * IllegalArgumentException.
	 */
	public static ServerKind forName(String name) {
	  return name == null ? null : Enum.valueOf(ServerKind.class, name);
	}	
}
