package com.talnolio.liverebel.managedconf.client.listener;

import com.talnolio.liverebel.managedconf.client.LrConfigSnapshot;

/**
 * Called with the new snapshot each time the managed configuration changes.
 */
public interface ConfigurationUpdateListener {

  ConfigurationUpdateHandler getHandler();

  void handleConfigurationUpdate(LrConfigSnapshot snapshot) throws Exception;
}
