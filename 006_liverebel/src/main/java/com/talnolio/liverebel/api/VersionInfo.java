/*
 * A version id together with the date it was added.
 */
package com.talnolio.liverebel.api;

import java.util.Date;

public interface VersionInfo {
  String getId();

  Date getAdded();
}
