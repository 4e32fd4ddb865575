/*
 * Defines a fixed set of lifecycle stages at which a script may run, each with a type name and
 * zero or more alias strings. The constants are created as static fields and then registered under
 * their type names by the static block, and valueOf looks them up there after upper-casing the
 * input. Aliases are only stored and returned; valueOf does not resolve them.
 */
package com.talnolio.liverebel.util.exec;

import java.util.HashMap;
import java.util.Map;

/**
 * Defines lifecycle stage after which script can be executed unless defined otherwise
 */
public class ScriptEventType {
  
  public static final ScriptEventType INIT = new ScriptEventType("INIT", new String[] {"check-env"});
  public static final ScriptEventType CHECK = new ScriptEventType("CHECK", new String[] {"check-server"});
  public static final ScriptEventType BEFORE_UPDATE = new ScriptEventType("BEFORE_UPDATE");
  public static final ScriptEventType BLOCKED_BEFORE_UPDATE = new ScriptEventType("BLOCKED_BEFORE_UPDATE", new String[] {"cleanup"});
  public static final ScriptEventType BLOCKED_AFTER_UPDATE = new ScriptEventType("BLOCKED_AFTER_UPDATE", new String[] {"setup", "test"});
  public static final ScriptEventType AFTER_UPDATE = new ScriptEventType("AFTER_UPDATE");
  public static final ScriptEventType FINALLY = new ScriptEventType("FINALLY");
  public static final ScriptEventType BEFORE_UNDEPLOY = new ScriptEventType("BEFORE_UNDEPLOY", new String[] {"cleanup"});
  public static final ScriptEventType BEFORE_STOP = new ScriptEventType("BEFORE_STOP");
  public static final ScriptEventType ON_OFFLINE = new ScriptEventType("ON_OFFLINE", new String[] {"setup"});
  public static final ScriptEventType AFTER_START = new ScriptEventType("AFTER_START", new String[] {"setup-server"});
  public static final ScriptEventType AFTER_DEPLOY = new ScriptEventType("AFTER_DEPLOY", new String[] {"test"});
  
  /**
   * Static fields initialize in textual order, so this map exists only after the constants above
   * are built; this works because the constructors never touch it, and the static block that fills
   * it must stay below this line.
   */
  private static Map map = new HashMap();
  private final String type;
  private final String[] aliases;
  
  static {
    map.put("INIT", INIT);
    map.put("CHECK", CHECK);
    map.put("BEFORE_UPDATE", BEFORE_UPDATE);
    map.put("BLOCKED_BEFORE_UPDATE", BLOCKED_BEFORE_UPDATE);
    map.put("BLOCKED_AFTER_UPDATE", BLOCKED_AFTER_UPDATE);
    map.put("AFTER_UPDATE", AFTER_UPDATE);
    map.put("FINALLY", FINALLY);
    map.put("BEFORE_UNDEPLOY", BEFORE_UNDEPLOY);
    map.put("BEFORE_STOP", BEFORE_STOP);
    map.put("ON_OFFLINE", ON_OFFLINE);
    map.put("AFTER_START", AFTER_START);
    map.put("AFTER_DEPLOY", AFTER_DEPLOY);
  }

  /**
   * Stages without aliases get an empty array rather than null, so callers of getAliases can
   * iterate without a null check.
   */
  private ScriptEventType(String type) {
    this.type = type;
    this.aliases = new String[0];
  }
  
  /**
   * The passed array is kept as is, and getAliases returns that same array, so a change made
   * through either is seen by every holder of the constant.
   */
  private ScriptEventType(String type, String[] aliases) {
    this.type = type;
    this.aliases = aliases;
  }
  
  public String getType() {
    return type;
  }
  
  public String[] getAliases() {
    return aliases;
  }
  
  public String toString() {
    return "ScriptEventType [type=" + type + "]";
  }

  /**
   * The input is upper-cased with the default locale before lookup, so "after_deploy" resolves to
   * AFTER_DEPLOY, while an alias such as "test" is not a key and throws, with the upper-cased name
   * in the message.
   */
  public static ScriptEventType valueOf(String type) {
    if (type == null) {
      throw new IllegalArgumentException("Type must not be null");
    }
    
    type = type.toUpperCase();
    ScriptEventType value = (ScriptEventType) map.get(type);
    if(value == null) {
      throw new IllegalArgumentException("Type " + type + " doesn't exist");
    }
    
    return value;
  }
}
