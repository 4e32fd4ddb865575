/*
 * Copies one server's description out of a parsed JSON object, such as each element returned by
 * expandGroup, into fields read through ServerInfo getters. All decoding happens in the
 * constructor. Missing booleans become false, except refreshed, which defaults to true. A
 * non-numeric id is kept only as the jvmId fallback. equals and hashCode compare every field,
 * including the virtual host set, so two instances built from equal JSON are equal.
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
   * The field is package-visible and getVirtualHostNames hands out this same set, so changes made
   * through either also change equals and hashCode results.
   */
  final Set<String> virtualHostNames = new TreeSet<String>();
  public ServerInfoImpl(JSONObject obj) {
    String stringId = null;
    if (obj.get("id") == null) {
    	id = null;
    } else {
    	// toString accepts either a JSON number or a string id, for example 42 or "42".
    	stringId = obj.get("id").toString();

        Long _id = null;
        // A non-numeric id such as "abc" leaves id null, but the text stays in stringId for the
        // jvmId fallback.
        try {
          _id = Long.valueOf(stringId);
        } catch (NumberFormatException e) {
          // non-numeric id: leave it null
        }
        id = _id;
    }
    // This uses containsKey rather than a null test: a present but null jvmId stays null, while a
    // missing key falls back to the id text, so {"id":42} gives jvmId "42".
    this.jvmId = obj.containsKey("jvmId") ? (String) obj.get("jvmId") : stringId;
    this.name = (String) obj.get("name");
    this.agentVersion = (String) obj.get("agentVersion");
    // Boolean.TRUE.equals maps a missing key, a null or any non-true value to false without
    // unboxing a null.
    this.connected = Boolean.TRUE.equals(obj.get("connected"));
    this.daemonConnected = Boolean.TRUE.equals(obj.get("daemonConnected"));
    this.virtualHostsSupported = Boolean.TRUE.equals(obj.get("virtualHostsSupported"));
    this.defaultVirtualHostName = (String) obj.get("defaultVirtualHostName");
    // json-simple parses integral numbers as Long, which this cast relies on; a present null value
    // also gives null.
    this.parentGroupId = obj.containsKey("parentGroupId") ? (Long) obj.get("parentGroupId") : null; 
    // An absent refreshed key means true, while a present key is true only for Boolean.TRUE, so
    // {"refreshed":null} gives false.
    this.refreshed = !obj.containsKey("refreshed")  || Boolean.TRUE.equals(obj.get("refreshed"));    
    this.type = ServerKind.forName((String) obj.get("type"));
    JSONArray list = (JSONArray) obj.get("virtualHostNames");
    if (list != null) {
      // Copying into the TreeSet sorts the names and drops repeats, so ["b","a","b"] becomes [a,
      // b].
      this.virtualHostNames.addAll(list);
    }
  }
  
  
  public Long getId() {
    return this.id;
  }
  
  public String getName() {
    return this.name;
  }
  
  public String getAgentVersion() {
    return this.agentVersion;
  }
  
  public boolean isConnected() {
    return this.connected;
  }


  public boolean isDaemonConnected() {
    return this.daemonConnected;
  }


  public boolean isRefreshed() {
    return this.refreshed;
  }


  @Override
  public String toString() {
    // Only id, jvmId, name, type and connected are printed, and the other fields are left out.
    return "Server [id:" + this.id + ", jvmId: '" + this.jvmId + "', name: '" + this.name + "', type: " + this.type
        + ", connected: " + this.connected + "]";
  }


  public Set<String> getVirtualHostNames() {
    return this.virtualHostNames;
  }


  public String getDefaultVirtualHostName() {
    return this.defaultVirtualHostName;
  }


  public boolean isVirtualHostsSupported() {
    return this.virtualHostsSupported;
  }


  public Long getParentGroupId() {
    return parentGroupId;
  }

  public String getJvmId() {
    return jvmId;
  }


  public ServerKind getType() {
    return this.type;
  }


  @Override
  public boolean equals(Object o) {
    if ( this == o ) return true;
    // The check requires an exact class match, so a subclass instance never equals a
    // ServerInfoImpl.
    if ( o == null || getClass() != o.getClass() ) return false;

    ServerInfoImpl that = (ServerInfoImpl) o;

    if ( this.connected != that.connected ) return false;
    if ( this.daemonConnected != that.daemonConnected ) return false;
    if ( this.refreshed != that.refreshed ) return false;
    if ( this.virtualHostsSupported != that.virtualHostsSupported ) return false;
    if ( this.agentVersion != null ? !this.agentVersion.equals(that.agentVersion) : that.agentVersion != null )
      return false;
    if ( this.defaultVirtualHostName != null ? !this.defaultVirtualHostName.equals(that.defaultVirtualHostName) : that.defaultVirtualHostName != null )
      return false;
    if ( this.id != null ? !this.id.equals(that.id) : that.id != null ) return false;
    if ( this.jvmId != null ? !this.jvmId.equals(that.jvmId) : that.jvmId != null ) return false;
    if ( this.name != null ? !this.name.equals(that.name) : that.name != null ) return false;
    if ( this.parentGroupId != null ? !this.parentGroupId.equals(that.parentGroupId) : that.parentGroupId != null )
      return false;
    if ( this.type != that.type ) return false;
    if ( this.virtualHostNames != null ? !this.virtualHostNames.equals(that.virtualHostNames) : that.virtualHostNames != null )
      return false;

    return true;
  }


  @Override
  public int hashCode() {
    // Mixes the same fields that equals compares, multiplying by 31 at each step, so equal
    // instances give equal hashes.
    int result = this.id != null ? this.id.hashCode() : 0;
    result = 31 * result + (this.jvmId != null ? this.jvmId.hashCode() : 0);
    result = 31 * result + (this.agentVersion != null ? this.agentVersion.hashCode() : 0);
    result = 31 * result + (this.connected ? 1 : 0);
    result = 31 * result + (this.daemonConnected ? 1 : 0);
    result = 31 * result + (this.refreshed ? 1 : 0);
    result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
    result = 31 * result + (this.virtualHostsSupported ? 1 : 0);
    result = 31 * result + (this.defaultVirtualHostName != null ? this.defaultVirtualHostName.hashCode() : 0);
    result = 31 * result + (this.parentGroupId != null ? this.parentGroupId.hashCode() : 0);
    result = 31 * result + (this.type != null ? this.type.hashCode() : 0);
    result = 31 * result + (this.virtualHostNames != null ? this.virtualHostNames.hashCode() : 0);
    return result;
  }

}
