/*
 * Holds a snapshot of one server decoded from a JSON object, with value equality over every field.
 * The constructor accepts loose input: the id may be numeric or not, jvmId falls back to the id
 * text, the flags default to false except refreshed, which defaults to true, and virtual host
 * names are kept sorted. expandGroup builds one of these for each element of its response.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ServerInfo;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import com.talnolio.liverebel.util.ServerKind;

import java.util.Set;
import java.util.TreeSet;

class ServerInfoImpl implements ServerInfo {
  private final Long id;
  private final String jvmId;
  private final String agentVersion;
  private final boolean connected;
  private final boolean daemonConnected;
  private final boolean refreshed;
  private final String name;
  private final boolean virtualHostsSupported;
  private final String defaultVirtualHostName;
  private final Long parentGroupId;
  private final ServerKind type;

  /**
   * A sorted, deduplicated set that is package-visible and returned directly by its getter, so
   * changes made by callers alter equals and hashCode.
   */
  final Set<String> virtualHostNames = new TreeSet<String>();

  public ServerInfoImpl(JSONObject obj) {
    String stringId = null;
    if (obj.get("id") == null) {
      id = null;
    } else {
      // Using toString accepts an id that is a Long or a String. For example, 42 gives 42L, while
      // "abc" leaves id null but keeps "abc" for the jvmId fallback.
      stringId = obj.get("id").toString();
      Long _id = null;
      try {
          _id = Long.valueOf(stringId);
      } catch (NumberFormatException nfe) {}
      id = _id;
    }
    // The check uses containsKey, so a jvmId present with value null stays null and does not fall
    // back to the id text.
    jvmId = obj.containsKey("jvmId") ? (String) obj.get("jvmId") : stringId;
    name = (String) obj.get("name");
    agentVersion = (String) obj.get("agentVersion");
    // A missing key, a null value or a non-Boolean value such as the string "true" all give false.
    connected = Boolean.TRUE.equals(obj.get("connected"));
    daemonConnected = Boolean.TRUE.equals(obj.get("daemonConnected"));
    virtualHostsSupported = Boolean.TRUE.equals(obj.get("virtualHostsSupported"));
    defaultVirtualHostName = (String)obj.get("defaultVirtualHostName");
    // The cast relies on json-simple parsing JSON numbers as Long; a key present with value null
    // gives null.
    parentGroupId = obj.containsKey("parentGroupId") ? (Long)obj.get("parentGroupId") : null;
    // Absence means refreshed; if the key is present, only Boolean true counts. For example,
    // {"refreshed":null} gives false.
    refreshed = !obj.containsKey("refreshed") || Boolean.TRUE.equals(obj.get("refreshed"));
    type = ServerKind.forName((String) obj.get("type"));
    JSONArray list = (JSONArray) obj.get("virtualHostNames");
    if (list != null) {
      // The raw JSONArray is added as is, so its elements are expected to be Strings; for example,
      // ["b","a","a"] becomes [a, b].
      virtualHostNames.addAll(list);
    }

  }

  public Long getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getAgentVersion() {
    return agentVersion;
  }

  public boolean isConnected() {
    return connected;
  }

  public boolean isDaemonConnected() {
    return daemonConnected;
  }

  public boolean isRefreshed() {
    return refreshed;
  }

  @Override
  public String toString() {
    // Shows only the identity fields and the connection flag.
    return "Server [id:" + id
        + ", jvmId: '" + jvmId
        + "', name: '" + name
        + "', type: " + type
        + ", connected: " + connected + "]";
  }

  public Set<String> getVirtualHostNames() {
    return virtualHostNames;
  }

  public String getDefaultVirtualHostName() {
    return defaultVirtualHostName;
  }

  public boolean isVirtualHostsSupported() {
    return virtualHostsSupported;
  }

  public Long getParentGroupId() {
    return parentGroupId;
  }

  public String getJvmId() {
    return jvmId;
  }

  public ServerKind getType() {
    return type;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing classes exactly means an instance of any subclass never equals an instance of this
    // class.
    if (o == null || getClass() != o.getClass()) return false;

    ServerInfoImpl that = (ServerInfoImpl) o;

    if (connected != that.connected) return false;
    if (daemonConnected != that.daemonConnected) return false;
    if (refreshed != that.refreshed) return false;
    if (virtualHostsSupported != that.virtualHostsSupported) return false;
    if (agentVersion != null ? !agentVersion.equals(that.agentVersion) : that.agentVersion != null) return false;
    if (defaultVirtualHostName != null ? !defaultVirtualHostName.equals(that.defaultVirtualHostName) : that.defaultVirtualHostName != null)
      return false;
    if (id != null ? !id.equals(that.id) : that.id != null) return false;
    if (jvmId != null ? !jvmId.equals(that.jvmId) : that.jvmId != null) return false;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    if (parentGroupId != null ? !parentGroupId.equals(that.parentGroupId) : that.parentGroupId != null) return false;
    if (type != that.type) return false;
    // This field is set at declaration, so it is never null here; set equality ignores insertion
    // order.
    if (virtualHostNames != null ? !virtualHostNames.equals(that.virtualHostNames) : that.virtualHostNames != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Combines the same fields as equals with a multiplier of 31, so equal objects get equal
    // hashes.
    int result = id != null ? id.hashCode() : 0;
    result = 31 * result + (jvmId != null ? jvmId.hashCode() : 0);
    result = 31 * result + (agentVersion != null ? agentVersion.hashCode() : 0);
    result = 31 * result + (connected ? 1 : 0);
    result = 31 * result + (daemonConnected ? 1 : 0);
    result = 31 * result + (refreshed ? 1 : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (virtualHostsSupported ? 1 : 0);
    result = 31 * result + (defaultVirtualHostName != null ? defaultVirtualHostName.hashCode() : 0);
    result = 31 * result + (parentGroupId != null ? parentGroupId.hashCode() : 0);
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + (virtualHostNames != null ? virtualHostNames.hashCode() : 0);
    return result;
  }
}
