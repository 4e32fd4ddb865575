/*
 * Builds an application snapshot from a JSON object: version ids with their parsed added-on dates,
 * the active version ids, and per-server local infos keyed by server id. When the JSON has no
 * locals, local infos come from the activeVersionPerServer entries and urls come from an explicit
 * list. Otherwise urls stays null and getUrls unions the locals' urls on every call. A null urls
 * field therefore marks which source was used, and toString branches on it too.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.LocalInfo;
import com.talnolio.liverebel.api.VersionInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

class ApplicationInfoImpl implements ApplicationInfo {

  final String id;
  /**
   * The TreeMap keeps versions ordered by version id, so getVersions iterates in that order. A
   * repeated versionId overwrites the earlier entry.
   */
  final Map<String, VersionInfo> versionsMap = new TreeMap<String, VersionInfo>();
  final Set<String> activeVersions = new TreeSet<String>();
  /**
   * Keeps the JSON array order. A later entry with the same server id replaces the value but keeps
   * the original position.
   */
  private final Map<String, LocalInfo> localInfos = new LinkedHashMap<String, LocalInfo>();
  /**
   * Null when locals were present, which tells getUrls to derive urls from the locals instead.
   */
  private final Set<String> urls;

  @SuppressWarnings("unchecked")
  public ApplicationInfoImpl(JSONObject o) {
    this.id = (String) o.get("webAppId");

    JSONArray versions = (JSONArray) o.get("detailed-versions");
    if (versions != null) {
      // An addedOn that does not match this pattern aborts the whole construction with a
      // RuntimeException rather than leaving the date null.
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
      for (Object object : versions) {
        JSONObject jo = (JSONObject) object;
        String versionId = (String) jo.get("versionId");
        String addedOn = (String) jo.get("addedOn");
        // A missing addedOn leaves the version's date null.
        Date dateAdded = null;
        if (addedOn != null) {
          try {
            dateAdded = df.parse(addedOn);
          }
          catch (ParseException e) {
            throw new RuntimeException("Failed to parse date from string '" + addedOn + "'", e);
          }
        }
        this.versionsMap.put(versionId, new VersionInfoImpl(versionId, dateAdded));
      }
    }
    // Unlike detailed-versions, activeVersions must be present, because addAll on a null array
    // throws.
    this.activeVersions.addAll((JSONArray) o.get("activeVersions"));

    Collection<JSONObject> elements;

    elements = (Collection) o.get("locals");
    if (elements != null) {
      for (JSONObject element : elements) {
        LocalInfo info = new LocalInfoImpl(element);
        this.localInfos.put(info.getServerId(), info);
      }
    }

    // Without per-server locals, fall back to the flat per-server version list and explicit urls
    if (this.localInfos.isEmpty()) {
      // In this branch activeVersionPerServer must be present, since the loop does not check for
      // null.
      elements = (Collection) o.get("activeVersionPerServer");
      for (JSONObject element : elements) {
        LocalInfo info = LocalInfoImpl.parseActiveVersionPerServer(element);
        this.localInfos.put(info.getServerId(), info);
      }
      this.urls = new TreeSet<String>();
      JSONArray array = (JSONArray) o.get("urls");
      if (array != null) {
        // A missing urls array leaves an empty set, not null, so getUrls returns it as is.
        urls.addAll(array);
      }
    } else {
      this.urls = null;
    }
  }

  public String getId() {
    return this.id;
  }

  public Set<String> getVersions() {
    return this.versionsMap.keySet();
  }
  
  /**
   * @return map of versions and {@link VersionInfo}
   */
  public Map<String, VersionInfo> getVersionsMap() {
    return this.versionsMap;
  }

  public Set<String> getActiveVersions() {
    return this.activeVersions;
  }

  public Map<String, String> getActiveVersionPerServer() {
    // Rebuilt on each call from the local infos, with the TreeMap ordering entries by server id.
    Map<String, String> activeVersionPerServer = new TreeMap<String, String>();
    for (LocalInfo localInfo : getLocalInfos()) {
      activeVersionPerServer.put(localInfo.getServerId(), localInfo.getVersionId());
    }
    return activeVersionPerServer;
  }

  public List<LocalInfo> getLocalInfos() {
    // A new list on each call, so callers cannot change the internal map through it.
    return new ArrayList<LocalInfo>(this.localInfos.values());
  }

  public Map<String, LocalInfo> getLocalInfosMap() {
    // Returns the internal map itself, so any change to it alters this object.
    return this.localInfos;
  }

  public Set<String> getUrls() {
    if (this.urls == null) {
      // The TreeSet removes urls that several servers share and sorts the rest.
      Set<String> result = new TreeSet<String>();
      for (LocalInfo info : this.localInfos.values()) {
        result.addAll(info.getUrls());
      }
      return result;

    } else {
      return this.urls;
    }
  }

  @Override
  public String toString() {
    // Urls are printed only when they came from the explicit list.
    if (this.urls == null) {
      return "Application {id:" + this.id + ","
          + "versions:" + this.versionsMap.keySet() + ","
          + "locals:" + this.localInfos.values() + "}";
    } else {
      return "Application {id:" + this.id + ","
          + "versions:" + this.versionsMap.keySet() + ","
          + "locals:" + this.localInfos.values() + ","
          + "urls:" + this.urls + "}";
    }
  }
  
}
