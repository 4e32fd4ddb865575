/*
 * The last setServer call replaces any earlier value, and getServer returns null until one is
 * made.
 */
package com.talnolio.liverebel.weblogic.deploy;

/**
 * Holds the server instance.
 */
public class ServerHelper {

  private static Object server;

  public static void setServer(Object server) {
    ServerHelper.server = server;
  }

  public static Object getServer() {
    return server;
  }
}
