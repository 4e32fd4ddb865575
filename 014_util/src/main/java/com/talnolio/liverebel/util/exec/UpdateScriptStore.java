package com.talnolio.liverebel.util.exec;

import java.util.Collection;

/**
 * Source of scripts per event type, split into global scripts run on the update driver and local
 * ones run on the server agent.
 */
public interface UpdateScriptStore {
  
  /**
   * Provides scripts for a requested event.
   * @param type
   * @param global flag scripts are global (i.e. executed on update driver) or local (i.e executed on the remote LR agent, i.e on the server where the time event occurs)
   * @return Collection of scripts or <code>null</code>
   */
  Collection<Script> getScripts(ScriptEventType type, boolean global);
  
  /**
   * Provides undo scripts for a requested event.
   * @param type
   * @param global flag scripts are global (i.e. executed on update driver) or local (i.e executed on the remote LR agent, i.e on the server where the time event occurs)
   * @return Collection of scripts or <code>null</code>
   */
  Collection<Script> getUndoScripts(ScriptEventType type, boolean global);

  /**
   * Returns the text the store was built from, if one was set.
   */
  String getDescription();

}
