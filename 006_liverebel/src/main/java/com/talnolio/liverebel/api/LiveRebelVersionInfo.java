/*
 * One version: id, download and snapshot flags, length, release date, update step.
 */
package com.talnolio.liverebel.api;

import java.util.Date;

public interface LiveRebelVersionInfo {
  String getId();

  boolean isDownloaded();

  boolean isSnapshot();

  Long getLength();

  Date getReleaseDate();

  Long getUpdateStepRan();
}
