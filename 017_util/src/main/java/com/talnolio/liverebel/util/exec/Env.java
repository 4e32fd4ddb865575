package com.talnolio.liverebel.util.exec;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Environment properties for new process.
 */
public class Env {

  private static final Logger log = LoggerFactory.getLogger(Env.class);

  /**
   * Shared instance with no entries, so getEnvp() returns null and the child process inherits this
   * JVM's environment unchanged.
   */
  public static final Env DEFAULT = new Env();
  
  private final Map values = new LinkedHashMap();

  public Env() {
    // empty env to use default env
  }

  public Env(Env env) {
    this(env.values);
  }
  
  /**
   * Entries are copied, so later changes to the passed map do not reach this Env.
   */
  public Env(Map values) {
    this.values.putAll(values);
  }

  public Env(String name, String value) {
    values.put(name, value);
  }

  public Env set(Map env) {
    // Env is used as immutable: set() returns a modified copy and leaves this instance untouched;
    // an empty map returns this itself.
    return env.isEmpty() ? this : ((Env) clone()).setInternal(env);
  }
  
  public Env set(String name, Object value) {
    return ((Env) clone()).setInternal(name, value);
  }

  /**
   * Only the map is copied; keys and values are shared with the original.
   */
  protected Object clone() {
    // shallow cloning
    return new Env(this);
  }

  private Env setInternal(Map env) {
    for (Iterator iter = env.keySet().iterator(); iter.hasNext();) {
      Object key = iter.next();
      Object val = env.get(key);
      setInternal(key, val);
    }
    return this;
  }

  private Env setInternal(Object name, Object value) {
    values.put(name, value);
    return this;
  }

  public Object get(String name) {
    return values.get(name);
  }

  /**
   * Retrieves the environment to be used for current Env
   * @return envp for current environment or null to use system defaults
   */
  public String[] getEnvp() {
    return convertEnv(values);
  }

  public String toString() {
    return "Env" + values;
  }
  
  private static String[] convertEnv(Map env) {
    // An Env with no entries yields null, which Runtime.exec treats as "inherit the current
    // environment".
    if (env.isEmpty()) return null;
    else {
      List envList = new ArrayList();

      Map envs = new LinkedHashMap();
      // Non-empty Env is layered over the full current environment, because a non-null envp
      // replaces the child's environment completely rather than adding to it.
      boolean inherited = inheritEnv(envs);
      if (!inherited) {
        log.warn("Cannot get System.getenv() to inherit current environment "
            + "and supply other opts there. So I just supply my own and pray! "
            + "Please upgrade Java.");
        // Throwing instead of returning only the supplied entries, which would silently drop PATH
        // and every other inherited variable.
        throw new UnsupportedOperationException("Java 1.4 is unable to " + 
            "inherit own env and pass other options to subprocesses.");
      }

      // supply already existing envs as well
      envs.putAll(env);

      for (Iterator iterator = envs.keySet().iterator(); iterator.hasNext();) {
        Object key = iterator.next();
        Object val = envs.get(key);
        // A null value is skipped, so it never appears as "KEY=null" in the child environment.
        if (val != null) {
          envList.add(key + "=" + val);
        }
      }
      return (String[]) (String[]) envList.toArray(new String[envList.size()]);
    }
  }
  
  /**
   * Fills map with values from this environment. We do not want
   * to supply previously filled values - the host system is the best one to take
   * values from.
   * @param envs map to be filled
   * @return true if succesfully got current environment
   */
  private static boolean inheritEnv(Map envs) {
    try {
      // Looked up reflectively so the class still loads where System.getenv() with no arguments is
      // absent; any failure makes the caller throw.
      Method getenv = System.class.getDeclaredMethod("getenv");
      Map inheritMe = (Map) getenv.invoke(getenv, null);
      for (Iterator iterator = inheritMe.keySet().iterator(); iterator
          .hasNext();) {
        Object key = iterator.next();
        // don't forget that values can be null :(
        Object val = inheritMe.get(key);
        if (val != null) {
          envs.put(key, val);
        }
      }
      return true;
    } catch (Exception e) {
      // return false on anything
      return false;
    }
  }
}
