package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.ManagedConfOperations;
import org.json.simple.JSONObject;
import com.talnolio.liverebel.util.managedconf.api.ConfScope;
import com.talnolio.liverebel.util.managedconf.api.ConfigurationContexts;
import com.talnolio.liverebel.util.managedconf.api.PropertyVO;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ManagedConfOperationsImpl implements ManagedConfOperations {

  /**
   * All requests go through this shared connection, and every reply body is decoded by the parser.
   */
  private final RestConnection con;
  private final JsonParser parser;

  public ManagedConfOperationsImpl(final RestConnection con, final JsonParser parser) {
    this.con = con;
    this.parser = parser;
  }

  @Override
  public void setPropertyForGlobal(final String propName, final String value, final ConfigurationContexts context) {
    setProperty(propName, value, context, ConfScope.GLOBAL, null);
  }

  @Override
  public void setPropertyForUngrouped(final String propName, final String value, final ConfigurationContexts context) {
    // Ungrouped servers use the group scope with a null id, so no scopeName is sent while
    // scopeNameIsGroupId is still true.
    setPropertyForGroup(propName, value, context, (Long) null);
  }

  @Override
  public void setPropertyForGroup(final String propName, final String value, final ConfigurationContexts context,
      final Long serverGroupId) {
    // A LinkedHashMap keeps the flag ahead of the keys that setProperty adds later, because
    // entries are iterated in insertion order.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", true);
    // The numeric id travels as text, so id 42 is sent as scopeName "42" and read back as an id
    // because of the flag.
    setProperty(propName, value, context, ConfScope.SERVER_GROUPS, serverGroupId == null ? null : String
        .valueOf(serverGroupId), params);
  }

  @Override
  public void setPropertyForGroup(final String propName, final String value, final ConfigurationContexts context,
      final String groupName) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    // false tells the server that scopeName holds a group name rather than a numeric id.
    params.put("scopeNameIsGroupId", false);
    setProperty(propName, value, context, ConfScope.SERVER_GROUPS, groupName, params);
  }

  @Override
  public void setPropertyForServer(final String propName, final String value, final ConfigurationContexts context,
      final String serverName) {
    setProperty(propName, value, context, ConfScope.SERVERS, serverName);
  }

  /**
   * Entry point for scopes that need no extra flags; it starts from an empty ordered map.
   */
  private void setProperty(final String propName, final String value, final ConfigurationContexts context,
      final ConfScope confScope, final String scopeName) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    setProperty(propName, value, context, confScope, scopeName, params);
  }

  private void setProperty(final String propName, final String value, final ConfigurationContexts context,
      final ConfScope confScope, final String scopeName, final Map<String, Object> params) {

    String url = "managedconf/setProperty";
    // All checks run before params is touched, so a rejected call changes nothing and sends
    // nothing; a blank propName such as "  " is rejected.
    require(propName, "propName");
    require(context, "context");
    require(confScope, "confScope");

    params.put("propName", propName);
    // A null value sends no "value" key at all.
    if (value != null) {
      params.put("value", value);
    }
    params.put("context", context.name());
    params.put("confScope", confScope.name());
    if (scopeName != null) {
      params.put("scopeName", scopeName);
    }

    String response = null;
    response = con.post(url, params);

    JSONObject jsonObject = parser.parseJSONObject(response);
    String status = (String) jsonObject.get("status");
    // Success requires a status of exactly "OK"; a missing status or any other word also raises
    // Conflict. The message names the property, its value, the scope and the context.
    if (!"OK".equals(status)) {
      final String msg = "Failed to set property propName='" + propName + "', value='" + value + "', confScope=" + confScope.toString(scopeName) + ", context="
          + context.name();
      throw new Conflict(msg);
    }
  }

  /**
   * Non-strings are only checked for null. Strings are also rejected when they are empty or hold
   * only whitespace, because trim() leaves length 0.
   */
  private static void require(final Object value, final String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " is required");
    }
    if (value instanceof String) {
      if (((String)value).trim().length() == 0) {
        throw new IllegalArgumentException(name + " is required");
      }
    }
  }

  @Override
  public PropertyVO getPropertyForGlobal(final String propName, final ConfigurationContexts context) {
    return getProperty(propName, context, ConfScope.GLOBAL, null);
  }

  @Override
  public PropertyVO getPropertyForUngroupedServers(final String propName, final ConfigurationContexts context) {
    // Same id-based group lookup with a null id, so no scopeName is sent.
    return getPropertyForServerGroup(propName, (Long) null, context);
  }

  @Override
  public PropertyVO getPropertyForServerGroup(final String propName, final Long serverGroupId,
      final ConfigurationContexts context) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", true);
    return getProperty(propName, context, ConfScope.SERVER_GROUPS, serverGroupId == null ? null : String
        .valueOf(serverGroupId), params);
  }

  @Override
  public PropertyVO getPropertyForServerGroup(final String propName, final String serverGroupName,
      final ConfigurationContexts context) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", false);
    return getProperty(propName, context, ConfScope.SERVER_GROUPS, serverGroupName, params);
  }

  @Override
  public PropertyVO getPropertyForServer(final String propName, final String serverName,
      final ConfigurationContexts context) {
    return getProperty(propName, context, ConfScope.SERVERS, serverName);
  }

  /**
   * The plain value is sent with POST, in the body, so it stays out of the URL query string. The
   * result is the reply's "value" field, taken after the error check.
   */
  @Override
  public String encryptProperty(String plainProperty) {
    String url = "managedconf/encryptProperty";

    require(plainProperty, "plainProperty");
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("value", plainProperty);

    final String response = con.post(url, params);
    return toPlainValue(response);

  }

  @Override
  public String decryptProperty(String encryptedProperty) {
    String url = "managedconf/decryptProperty";

    require(encryptedProperty, "encryptedProperty");
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("value", encryptedProperty);

    final String response = con.get(url, params);
    return toPlainValue(response);

  }

  /**
   * Entry point for scopes that need no extra flags, mirroring the setter overload.
   */
  private PropertyVO getProperty(final String propName, final ConfigurationContexts context, final ConfScope confScope,
      final String scopeName) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    return getProperty(propName, context, confScope, scopeName, params);
  }

  private PropertyVO getProperty(final String propName, final ConfigurationContexts context, final ConfScope confScope,
      final String scopeName, final Map<String, Object> params) {
    String url = "managedconf/getProperty";

    require(propName, "propName");
    require(context, "context");
    require(confScope, "confScope");

    params.put("propName", propName);
    params.put("context", context.name());
    params.put("confScope", confScope.name());
    if (scopeName != null) {
      params.put("scopeName", scopeName);
    }

    // Unlike the setter, success is judged by toPropertyVO: only an explicit error status raises
    // an exception.
    final String response = con.get(url, params);
    return toPropertyVO(response);
  }

  /**
   * A null reply or a null parse result yields null rather than an exception. An unknown confScope
   * name makes the enum valueOf throw IllegalArgumentException, while a missing one leaves the
   * scope null.
   */
  private PropertyVO toPropertyVO(final String response) {
    if (response == null) {
      return null;
    }
    JSONObject jsonObject = parser.parseJSONObject(response);
    if (jsonObject == null) {
      return null;
    }
    checkError(jsonObject);

    String name = (String) jsonObject.get("name");
    String value = (String) jsonObject.get("value");
    String source = (String) jsonObject.get("source");
    ConfScope valueConfScope = null;
    String confScopeName = (String) jsonObject.get("confScope");
    if (confScopeName != null) {
      valueConfScope = ConfScope.valueOf(confScopeName);
    }
    PropertyVO propertyVO = new PropertyVO(name, value, valueConfScope, source);
    return propertyVO;

  }

  /**
   * Returns the reply's "value" field after checking for an error status, or null when that field
   * is absent.
   */
  private String toPlainValue(String response) {
    JSONObject jsonObject = parser.parseJSONObject(response);
    checkError(jsonObject);
    String value = (String) jsonObject.get("value");
    return value;
  }

  /**
   * Only a status equal to "ERROR", ignoring case, raises Conflict; no status or any other status
   * passes. With message "m" and details "d", the text is "Got error: m", a newline, a tab, then
   * "d".
   */
  private void checkError(final JSONObject jsonObject) {
    String status = (String) jsonObject.get("status");
    if (status != null && "ERROR".equalsIgnoreCase(status)) {
      String message = (String) jsonObject.get("message");
      String details = (String) jsonObject.get("details");
      final StringBuilder sb = new StringBuilder("Got error: ");
      if (message != null) {
        sb.append(message);
      }
      if (details != null) {
        sb.append("\n\t").append(details);
      }
      throw new Conflict(sb.toString());
    }
  }

  @Override
  public String getGlobalConfRepoUrl(final boolean secure) {
    // The boolean is sent as a query parameter.
    final Map<String, Object> params = new ParamsMap().put("secure", secure);
    String response = con.get("managedconf/getGlobalConfRepoUrl", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (String) jsonObject.get("url");
  }

  @Override
  public String getUngroupedServersConfRepoUrl(final boolean secure) {
    return getServerGroupConfRepoUrl(secure, null);
  }

  @Override
  public String getServerGroupConfRepoUrl(final boolean secure, final Long groupId) {
    // Ungrouped servers reach this method with a null groupId.
    final Map<String, Object> params = new ParamsMap().put("secure", secure).put("groupId", groupId);
    String response = con.get("managedconf/getServerGroupConfRepoUrl", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (String) jsonObject.get("url");
  }

}
