/*
 * Manages Command Center versions: read info, upload or download a version, remove or execute it
 * by id, restart.
 */
package com.talnolio.liverebel.api;

import java.io.File;

/**
 * Updates of the Command Center itself.
 */
public interface CommandCenterUpdate {
  LiveRebelInfo getInfo();

  LiveRebelVersionInfo upload(File file);

  LiveRebelVersionInfo download(String id);

  void remove(String id);

  void execute(String id);

  void restart();

  @Deprecated
  void update(String id);
}
