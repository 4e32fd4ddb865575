/*
 * Update mode type that also carries a timeout, named HOTPATCH.
 */
package com.talnolio.liverebel.api.deployment.application.updatemode;

public interface Hotpatch extends UpdateMode, TimeoutingMode {
  String NAME = "HOTPATCH";
}
