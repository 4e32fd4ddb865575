/*
 * Defines a fixed set of update-script event constants, each with an upper-case type name, at most
 * one alias and a flag, and maps type names back to those constants through a static table. Script
 * stores look scripts up by alias, not by type name. Several events share one alias (appHidden,
 * appUp, finally), so scripts filed under a shared alias are returned for each of those events.
 */
package com.talnolio.liverebel.util.exec;

import java.util.HashMap;
import java.util.Map;

/**
 * Types for update script events.
 * 
 */
public class ScriptEventType {
  
  
  public static final ScriptEventType INIT = new ScriptEventType("INIT", new String[] {"init"});
  
  
  /**
   * Passing true here marks the event as from the old version. BLOCKED_BEFORE_UPDATE,
   * BEFORE_UNDEPLOY and BEFORE_STOP are the only constants for which isFromOldVersion returns
   * true.
   */
  public static final ScriptEventType BLOCKED_BEFORE_UPDATE = new ScriptEventType("BLOCKED_BEFORE_UPDATE", new String[] {"appHidden"}, true);
  
  
  public static final ScriptEventType BEFORE_UNDEPLOY = new ScriptEventType("BEFORE_UNDEPLOY", new String[] {"appHidden"}, true);
  
  
  public static final ScriptEventType BEFORE_STOP = new ScriptEventType("BEFORE_STOP", new String[] {"appDown"}, true);
  
  
  public static final ScriptEventType ON_OFFLINE = new ScriptEventType("ON_OFFLINE", new String[] {"serverDown"});
  
  
  public static final ScriptEventType AFTER_START = new ScriptEventType("AFTER_START", new String[] {"serverUp"});
  
  public static final ScriptEventType BLOCKED_AFTER_UPDATE = new ScriptEventType("BLOCKED_AFTER_UPDATE", new String[] {"appUp"});
  
  public static final ScriptEventType AFTER_DEPLOY = new ScriptEventType("AFTER_DEPLOY", new String[] {"appUp"});
  
  public static final ScriptEventType AFTER_UPDATE = new ScriptEventType("AFTER_UPDATE", new String[] {"appVisible"});
  
  
  public static final ScriptEventType FINALLY = new ScriptEventType("FINALLY", new String[] {"finally"});
  
  public static final ScriptEventType FINALLY_LOCAL = new ScriptEventType("FINALLY_LOCAL", new String[] {"finally"});
  
  
  /**
   * Keyed by the upper-case type name. The static block below must stay after the constants in the
   * source, because static initialisers run in source order and would otherwise store nulls.
   */
  private static Map<String, ScriptEventType> map = new HashMap<String, ScriptEventType>();
  static {
    map.put("INIT", INIT);
    map.put("BLOCKED_BEFORE_UPDATE", BLOCKED_BEFORE_UPDATE);
    map.put("BLOCKED_AFTER_UPDATE", BLOCKED_AFTER_UPDATE);
    map.put("AFTER_UPDATE", AFTER_UPDATE);
    map.put("FINALLY", FINALLY);
    map.put("FINALLY_LOCAL", FINALLY_LOCAL);
    map.put("BEFORE_UNDEPLOY", BEFORE_UNDEPLOY);
    map.put("BEFORE_STOP", BEFORE_STOP);
    map.put("ON_OFFLINE", ON_OFFLINE);
    map.put("AFTER_START", AFTER_START);
    map.put("AFTER_DEPLOY", AFTER_DEPLOY);
  }

  private final String type;

  private final String[] aliases;

  private boolean isFromOldVersion;

  private ScriptEventType(String type) {
    this(type, false);
  }

  /**
   * The type-only constructors give an empty alias array, so getAliasName returns "" and store
   * lookups find nothing for such a constant.
   */
  private ScriptEventType(String type, boolean isFromOldVersion) {
    this.type = type;
    this.isFromOldVersion = isFromOldVersion;
    this.aliases = new String[0];
  }

  private ScriptEventType(String type, String[] aliases) {
    this(type, aliases, false);
  }

  private ScriptEventType(String type, String[] aliases, boolean isFromOldVersion) {
    this.type = type;
    this.aliases = aliases;
    this.isFromOldVersion = isFromOldVersion;
  }

  public String getType() {
    return type;
  }
  
  public String[] getAliases() {
    return aliases;
  }
  
  /**
   * Returns the first alias, e.g. "appHidden" for BEFORE_UNDEPLOY, or "" when there is none.
   */
  public String getAliasName() {
    return aliases == null || aliases.length == 0 ? "" : aliases[0];
  }
  
  @Override
  public String toString() {
    return "ScriptEventType [type=" + type + "]";
  }

  /**
   * Matching ignores case on the type name only. "before_stop" becomes "BEFORE_STOP" and resolves,
   * while an alias such as "appUp" throws IllegalArgumentException, as does null.
   */
  public static ScriptEventType valueOf(String type) {
    if (type == null) {
      throw new IllegalArgumentException("Type must not be null");
    }
    type = type.toUpperCase();
    
    ScriptEventType value = map.get(type);
    if (value == null) {
      throw new IllegalArgumentException("Type " + type +" doesn't exist");
    }
    return value;
  }

  public boolean isFromOldVersion() {
    return isFromOldVersion;
  }
}
