/*
 * Builds a view of one application from a server JSON object: its versions, the versions active
 * anywhere, per-server local states, and URLs. Versions come from detailed-versions with parsed
 * added dates when that array is present, otherwise from a plain versions list without dates.
 * TreeMap keys keep versions in string order. When any local entries exist, URLs are not stored
 * but gathered from each LocalInfo on every getUrls call; otherwise the top-level urls array is
 * kept. getLatestVersion sorts by added date to pick the newest.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.ApplicationInfo;
import com.talnolio.liverebel.api.LocalInfo;
import com.talnolio.liverebel.api.VersionInfo;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import com.talnolio.liverebel.api.utils.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class ApplicationInfoImpl implements ApplicationInfo {

  final String id;
  final Map<String, VersionInfo> versionsMap = new TreeMap<String, VersionInfo>();
  final Set<String> activeVersions = new TreeSet<String>();
  private final Map<Long, LocalInfo> localInfos = new LinkedHashMap<Long, LocalInfo>();
  // null when there are local infos; the URLs are then collected from them
  private final Set<String> urls;

  public ApplicationInfoImpl(JSONObject obj) {
    id = StringUtils.trimToNull((String)obj.get("webAppId"));
    JSONArray detailedVersions = (JSONArray)obj.get("detailed-versions");
    if (detailedVersions != null) {
      // The z pattern letter parses a general time zone such as a zone name or a GMT offset.
      // Locale.ENGLISH makes parsing independent of the default locale.
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.ENGLISH);
      for (Object object : detailedVersions) {
        JSONObject jo = (JSONObject)object;
        String versionId = (String)jo.get("versionId");
        String addedOn = (String)jo.get("addedOn");
        Date dateAdded = null;
        if (addedOn != null) {
          try {
            dateAdded = df.parse(addedOn);
          } catch (ParseException e) {
            // An unparsable date aborts building the whole object instead of leaving that version
            // undated; only a missing addedOn leaves the date null.
            throw new RuntimeException("Failed to parse date from string '" + addedOn + "'", e);
          }
        }
        // A repeated versionId replaces the earlier entry, so the last one in the array wins.
        versionsMap.put(versionId, new VersionInfoImpl(versionId, dateAdded));
      }
    } else {
      Collection<String> versions = (Collection<String>)obj.get("versions");
      if (versions != null) {
        for (String ver : versions) {
          versionsMap.put(ver, new VersionInfoImpl(ver, null));
        }
      }
    }
    // activeVersions must be present: addAll on a null array throws NullPointerException.
    activeVersions.addAll((JSONArray)obj.get("activeVersions"));
    Collection<JSONObject> elements = (Collection<JSONObject>)obj.get("locals");
    if (elements != null) {
      for (JSONObject element : elements) {
        LocalInfo info = new LocalInfoImpl(element);
        // Keyed by server id, so two locals for the same server keep only the later one. Insertion
        // order is preserved for getActiveVersionPerServer and getLocalInfos.
        localInfos.put(info.getServerId(), info);
      }
    }
    if (localInfos.isEmpty()) {
      urls = new TreeSet<String>();
      JSONArray array = (JSONArray)obj.get("urls");
      if (array != null) {
        urls.addAll(array);
      }
    } else {
      urls = null;
    }
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public Set<String> getVersions() {
    // Returns a live view backed by the map, in string order, so "10" sorts before "9".
    return versionsMap.keySet();
  }

  @Override
  public Map<String, VersionInfo> getVersionsMap() {
    return versionsMap;
  }

  @Override
  public Set<String> getActiveVersions() {
    return activeVersions;
  }

  @Override
  public Map<String, String> getActiveVersionPerServer() {
    Map<String, String> result = new LinkedHashMap<String, String>();
    for (LocalInfo info : localInfos.values()) {
      // Long server ids become string keys, for example 42L becomes "42".
      result.put(String.valueOf(info.getServerId()), info.getVersionId());
    }
    return result;
  }

  @Override
  public List<LocalInfo> getLocalInfos() {
    // Returns a fresh list on each call, so changing it does not affect this object, whereas
    // getLocalInfosMap hands out the internal map.
    return new ArrayList<LocalInfo>(localInfos.values());
  }

  @Override
  public Map<Long, LocalInfo> getLocalInfosMap() {
    return localInfos;
  }

  @Override
  public Set<String> getUrls() {
    if (urls == null) {
      // Rebuilt on every call from the current local infos; a URL shared by several servers
      // appears once, in sorted order.
      Set<String> result = new TreeSet<String>();
      for (LocalInfo info : localInfos.values()) {
        result.addAll(info.getUrls());
      }
      return result;
    } else {
      return urls;
    }
  }

  @Override
  public String toString() {
    if (urls == null) {
      return "Application {id:" + id + "," + "versions:" + versionsMap.keySet() + "," + "locals:" + localInfos.values() + "}";
    } else {
      return "Application {id:" + id + "," + "versions:" + versionsMap.keySet() + "," + "locals:" + localInfos.values() + "," + "urls:" + urls + "}";
    }
  }

  @Override
  public VersionInfo getLatestVersion() {
    List<VersionInfo> versions = new ArrayList<VersionInfo>(getVersionsMap().values());
    // newest first
    Collections.sort(versions, new Comparator<VersionInfo>(){

      @Override
      public int compare(VersionInfo o1, VersionInfo o2) {
        Date d1 = o1.getAdded();
        Date d2 = o2.getAdded();
        // versions without an added date go last
        if (d1 == null) {
          return d2 == null ? 0 : 1;
        }
        if (d2 == null) {
          return -1;
        }
        // Negating the result turns ascending date order into descending; for example, a version
        // added later sorts ahead of one added earlier.
        return d1.compareTo(d2) * (-1);
      }
    });
    // Returns null when there are no versions. If no version has a date, every comparison is 0 and
    // the stable sort keeps string order, so the first version id alphabetically is returned.
    return versions.size() > 0 ? versions.get(0) : null;
  }
}
