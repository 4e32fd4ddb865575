/*
 * Lists the events a script can run on, each mapped to an alias. Several events share one alias,
 * so scripts stored under that alias serve all of those events.
 */
package com.talnolio.liverebel.util.exec;

/**
 * Script is executed for the corresponding event if applicable.
 */
public enum ScriptEventType {

  /** pre-deploy */
  INIT("init"),

  /** pre-upgrade */
  BLOCKED_BEFORE_UPDATE("appHidden"),

  /** pre-undeploy */
  BEFORE_UNDEPLOY("appHidden"),

  BEFORE_STOP("appDown"),

  ON_OFFLINE("serverDown"),

  AFTER_START("serverUp"),

  BLOCKED_AFTER_UPDATE("appUp"),

  /** post-deploy */
  AFTER_DEPLOY("appUp"),

  /** post-upgrade */
  AFTER_UPDATE("appVisible"),

  FINALLY("finally"),

  FINALLY_LOCAL("finally");

  private ScriptEventType(String alias) {
    this.alias = alias;
  }

  private final String alias;

  public String getAlias() {
    return alias;
  }

  @Override
  public String toString() {
    return "ScriptEventType [type=" + name() + "]";
  }

  /**
   * Matches the constant name, not the alias, ignoring case: "after_deploy" gives AFTER_DEPLOY,
   * but "appUp" makes valueOf throw IllegalArgumentException.
   */
  public static ScriptEventType valueOfIgnoreCase(String type) {
    if (type == null) {
      throw new IllegalArgumentException("Type must not be null");
    }
    type = type.toUpperCase();
    return ScriptEventType.valueOf(type);
  }
}
