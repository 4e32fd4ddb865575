package com.talnolio.liverebel.managedconf.client.listener;

/**
 * The web application side of a configuration update listener.
 */
public interface ConfigurationUpdateHandler {

  /**
   * Listeners are grouped by this loader.
   */
  ClassLoader getWebappClassloader();
}
