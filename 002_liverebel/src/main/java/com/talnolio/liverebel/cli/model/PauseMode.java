/*
 * Enumerates three pause states: none, awaiting manual resume, paused.
 */
package com.talnolio.liverebel.cli.model;

public enum PauseMode {

  NO_PAUSE,

  MANUAL_RESUME,

  PAUSED

}
