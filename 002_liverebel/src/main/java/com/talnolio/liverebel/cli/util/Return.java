package com.talnolio.liverebel.cli.util;

/**
 * The outcome a command prints.
 */
public enum Return {
  SUCCESS,
  FAILURE
}
