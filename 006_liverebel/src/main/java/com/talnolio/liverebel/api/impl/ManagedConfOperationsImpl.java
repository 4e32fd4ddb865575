/*
 * Reads, writes, encrypts and decrypts managed configuration properties over REST, and looks up
 * configuration repository URLs. Each public setter or getter picks a scope (template, global,
 * server group or server) and funnels into one private setProperty or getProperty. That method
 * checks the required arguments, fills an ordered parameter map and calls a managedconf endpoint.
 * Group variants first put scopeNameIsGroupId into the map, telling the server whether the scope
 * name is a numeric id or a group name. Replies are parsed as JSON, and a failure reported by the
 * server is raised as Conflict.
 */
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
  
  private final RestConnection con;
  private final JsonParser parser;

  public ManagedConfOperationsImpl(RestConnection con, JsonParser parser) {
    this.con = con;
    this.parser = parser;
  }

  @Override
  public void setPropertyForTemplate(String propName, String value, String templateName) {
    // Templates are always written under the LIVEREBEL scope with the TEMPLATE context, whatever
    // context the other setters use.
    setProperty(propName, value, ConfigurationContexts.TEMPLATE, ConfScope.LIVEREBEL, templateName);
  }

  @Override
  public void setPropertyForGlobal(String propName, String value, ConfigurationContexts context) {
    // The global scope has no name, so no scopeName parameter is sent.
    setProperty(propName, value, context, ConfScope.GLOBAL, null);
  }

  @Override
  public void setPropertyForUngrouped(String propName, String value, ConfigurationContexts context) {
    // Casting to Long to avoid ambiguity between the setPropertyForGroup overloads (with String and Long arguments)
    setPropertyForGroup(propName, value, context, (Long)null);
  }

  @Override
  public void setPropertyForGroup(String propName, String value, ConfigurationContexts context, Long serverGroupId) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", true);
    // A null group id sends no scopeName but still marks it as an id; this is how the ungrouped
    // servers scope is addressed.
    setProperty(propName, value, context, ConfScope.SERVER_GROUPS, serverGroupId == null ? null : String.valueOf(serverGroupId), params);
  }

  @Override
  public void setPropertyForGroup(String propName, String value, ConfigurationContexts context, String groupName) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", false);
    setProperty(propName, value, context, ConfScope.SERVER_GROUPS, groupName, params);
  }

  @Override
  public void setPropertyForServer(String propName, String value, ConfigurationContexts context, String serverName) {
    setProperty(propName, value, context, ConfScope.SERVERS, serverName);
  }

  private void setProperty(String propName, String value, ConfigurationContexts context, ConfScope confScope, String scopeName) {
    // A LinkedHashMap keeps the parameters in insertion order.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    setProperty(propName, value, context, confScope, scopeName, params);
  }

  private void setProperty(String propName, String value, ConfigurationContexts context, ConfScope confScope, String scopeName, Map<String, Object> params) {
    String url = "managedconf/setProperty";
    
    // Validation runs before params is touched, so a missing name, context or scope throws
    // IllegalArgumentException and no request is sent.
    require(propName, "propName");
    require(context, "context");
    require(confScope, "confScope");
    
    params.put("propName", propName);
    // A null value leaves the value parameter out of the request entirely.
    if (value != null) {
      params.put("value", value);
    }
    params.put("context", context.name());
    params.put("confScope", confScope.name());
    if (scopeName != null) {
      params.put("scopeName", scopeName);
    }
    String response = con.post(url, params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    String status = (String) jsonObject.get("status");
    // Setting is stricter than reading: any status other than OK, including a missing one, throws
    // Conflict with the property, value, scope and context in its message.
    if (!"OK".equals(status)) {
      throw new Conflict("Failed to set property propName='" + propName + "', value='" + value + "', confScope=" + confScope.toString(scopeName) + ", context="
          + context.name());
    }

  }

  /**
   * Treats null and all-whitespace strings as missing; for example "  " fails while " a " passes.
   * Values that are not strings need only be non-null.
   */
  private static void require(Object value, String name) {
    if(value == null)
      throw new IllegalArgumentException(name + " is required");
    
    if(value instanceof String && ((String)value).trim().length() == 0)
      throw new IllegalArgumentException(name + " is required");
  }

  @Override
  public PropertyVO getPropertyForTemplate(String propName, String templateName) {
    return getProperty(propName, ConfigurationContexts.TEMPLATE, ConfScope.LIVEREBEL, templateName);
  }

  @Override
  public PropertyVO getPropertyForGlobal(String propName, ConfigurationContexts context) {
    return getProperty(propName, context, ConfScope.GLOBAL, null);
  }

  @Override
  public PropertyVO getPropertyForUngroupedServers(String propName, ConfigurationContexts context) {
    // Casting to Long to avoid ambiguity between running different getPropertyForServerGroup methods (with String and Long arguments)
    return getPropertyForServerGroup(propName, (Long)null, context);
  }

  @Override
  public PropertyVO getPropertyForServerGroup(String propName, Long serverGroupId, ConfigurationContexts context) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", true);
    // Uses the same id-or-name flag as the matching setter; a null id selects the ungrouped
    // servers.
    return getProperty(propName, context, ConfScope.SERVER_GROUPS, serverGroupId == null ? null : String.valueOf(serverGroupId), params);
  }

  @Override
  public PropertyVO getPropertyForServerGroup(String propName, String serverGroupName, ConfigurationContexts context) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("scopeNameIsGroupId", false);
    return getProperty(propName, context, ConfScope.SERVER_GROUPS, serverGroupName, params);
  }

  @Override
  public PropertyVO getPropertyForServer(String propName, String serverName, ConfigurationContexts context) {
    return getProperty(propName, context, ConfScope.SERVERS, serverName);
  }

  @Override
  public String encryptProperty(String plainProperty) {
    String url = "managedconf/encryptProperty";
    
    require(plainProperty, "plainProperty");
    
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("value", plainProperty);
    
    // The value travels in a POST body and the result in a JSON reply; a status of ERROR raises
    // Conflict.
    String response = con.post(url, params);
    
    return toPlainValue(response);
  }

  @Override
  public String decryptProperty(String encryptedProperty) {
    String url = "managedconf/decryptProperty";
    
    require(encryptedProperty, "encryptedProperty");
    
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("value", encryptedProperty);
    
    // Decrypt sends the encrypted value as a GET parameter, whereas encrypt posts its value.
    String response = con.get(url, params);
    
    return toPlainValue(response);
  }

  private PropertyVO getProperty(String propName, ConfigurationContexts context, ConfScope confScope, String scopeName) {
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    return getProperty(propName, context, confScope, scopeName, params);
  }

  private PropertyVO getProperty(String propName, ConfigurationContexts context, ConfScope confScope, String scopeName, Map<String, Object> params) {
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
    String response = con.get(url, params);

    return toPropertyVO(response);
  }
  
  private PropertyVO toPropertyVO(String response) {
    // A null response and a reply that is the JSON literal null both give a null PropertyVO.
    if(response == null) {
      return null;
    }
    
    JSONObject jsonObject = parser.parseJSONObject(response);
    if(jsonObject == null) {
      return null;
    }

    // Errors are checked before any field is read, so an ERROR reply never yields a partial
    // PropertyVO.
    checkError(jsonObject);
    
    String name = (String) jsonObject.get("name");
    String value = (String) jsonObject.get("value");
    String source = (String) jsonObject.get("source");
    ConfScope valueConfScope = null;
    String confScopeName = (String) jsonObject.get("confScope");
    if(confScopeName != null) {
      // ConfScope.valueOf needs the exact name of an enum constant; an unknown name throws
      // IllegalArgumentException.
      valueConfScope = ConfScope.valueOf(confScopeName);
    }
    
    PropertyVO propertyVO = new PropertyVO(name, value, valueConfScope, source);

    return propertyVO;
  }
  
  private String toPlainValue(String response) {
    JSONObject jsonObject = parser.parseJSONObject(response);
    
    checkError(jsonObject);
    
    String value = (String) jsonObject.get("value");
    
    return value;
  }
  
  private void checkError(JSONObject jsonObject) {
    String status = (String) jsonObject.get("status");
    // The status is matched ignoring case, and only ERROR counts; a missing or different status
    // passes. For example, message "bad" and details "x" give "Got error: bad", then a newline and
    // a tab, then "x".
    if(status != null && "ERROR".equalsIgnoreCase(status)) {
      String message = (String) jsonObject.get("message");
      String details = (String) jsonObject.get("details");
      StringBuilder sb = new StringBuilder("Got error: ");
      if(message != null) {
        sb.append(message);
      }
      if(details != null) {
        sb.append("\n\t").append(details);
      }
      
      throw new Conflict(sb.toString());
    }
  }

  @Override
  public String getLiveRebelConfRepoUrl() {
    String response = con.get("managedconf/getLiveRebelConfRepoUrl");
    JSONObject jsonObject = parser.parseJSONObject(response);
    // Each repository URL lookup returns the url field of the reply, or null when it is absent.
    return (String) jsonObject.get("url");
  }

  @Override
  public String getGlobalConfRepoUrl() {
    String response = con.get("managedconf/getGlobalConfRepoUrl");
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (String) jsonObject.get("url");
  }

  @Override
  public String getUngroupedServersConfRepoUrl() {
    // The ungrouped servers are addressed by a null group id.
    return getServerGroupConfRepoUrl(null);
  }
  
  @Override
  public String getServerGroupConfRepoUrl(Long groupId) {
    Map<String, Object> params = new ParamsMap()
      .put("groupId", groupId)
      ;
    String response = con.get("managedconf/getServerGroupConfRepoUrl", params);
    JSONObject jsonObject = parser.parseJSONObject(response);
    return (String) jsonObject.get("url");
  }

}
