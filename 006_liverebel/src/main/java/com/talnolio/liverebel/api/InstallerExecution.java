/*
 * Exposes an installer execution by its numeric Long id.
 */
package com.talnolio.liverebel.api;

public interface InstallerExecution {
  Long getId();
}
