package com.talnolio.liverebel.cli;

import com.talnolio.liverebel.api.CommandCenter;

/**
 * Operation represents single CLI command.
 */
public interface Operation {
  /**
   * commandcenter is null for help, name and version.
   */
  void perform(CommandCenter commandcenter) throws Exception;
}
