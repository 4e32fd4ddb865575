/*
 * Holds update scripts in four maps keyed by the lower-cased event or alias name: main and undo
 * scripts, each split into global (per-update) and server-side sets. The addScript overloads file
 * scripts under a key, and getScripts and getUndoScripts collect them by walking a
 * ScriptEventType's aliases. The store can also carry a zip of repackaged script entries, plus a
 * mapping from each JSON entry string to its name inside that zip, both of which
 * UpdateScriptStoreDescription sets up.
 */
package com.talnolio.liverebel.util.exec.impl;

import com.talnolio.liverebel.util.exec.Script;
import com.talnolio.liverebel.util.exec.ScriptEventType;
import com.talnolio.liverebel.util.exec.UpdateScriptStore;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

public class MapBasedUpdateScriptStore implements UpdateScriptStore {

  private Map<String, List<Script>> globalEvents;
  private Map<String, List<Script>> globalUndoEvents;
  private Map<String, List<Script>> serverEvents;
  private Map<String, List<Script>> serverUndoEvents;
  private String description;
  private File entriesArchive;
  
  /**
   * Entry as given in the JSON description to the zip entry name in the repackaged archive.
   * Without 'entriesArchive' it is not possible to resolve them.
   */
  private Map<String, String> json2zipEntries = new HashMap<String, String>();
  
  public MapBasedUpdateScriptStore() {
    globalEvents = new HashMap<String, List<Script>>();
    globalUndoEvents = new HashMap<String, List<Script>>();

    serverEvents = new HashMap<String, List<Script>>();
    serverUndoEvents = new HashMap<String, List<Script>>();
  }
  
  /**
   * Always replaces the entry-name mapping, even when there is nothing to pack. entriesArchive is
   * set only after ZipUtil.pack has written tmpFile, so a null or empty source list leaves any
   * earlier archive in place.
   */
  public void initEntriesArchive(File tmpFile, List<ZipEntrySource> entrySources, Map<String, String> json2zipEntries) {
    this.json2zipEntries = json2zipEntries;
    if (entrySources == null || entrySources.isEmpty()) {
      return;
    }
    final ZipEntrySource[] array = entrySources.toArray(new ZipEntrySource[entrySources.size()]);
    ZipUtil.pack(array, tmpFile);
    entriesArchive = tmpFile;
  }
  
  public void setEntriesArchive(File entriesArchive) {
    this.entriesArchive = entriesArchive;
  }
  
  public File getEntriesArchive() {
    return entriesArchive;
  }
  
  public Map<String, String> getJson2ZipEntries() {
    return json2zipEntries;
  }
  
  /**
   * Keeps the given maps themselves, so later addScript calls add to the caller's maps. The undo
   * maps start empty.
   */
  public MapBasedUpdateScriptStore(Map<String, List<Script>> globalEvents, Map<String, List<Script>> serverEvents) {
    this.globalEvents = globalEvents;
    this.globalUndoEvents = new HashMap<String, List<Script>>();
    
    this.serverEvents = serverEvents;
    this.serverUndoEvents = new HashMap<String, List<Script>>();
  }
  
  public void addScript(String type, Script script) {
    addScript(type, script, true);
  }
  
  /**
   * Keys are lower-cased, so "appUp" and "APPUP" share one list. Scripts are appended in call
   * order.
   */
  public void addScript(String type, Script script, boolean global) {
    type = type.toLowerCase();
    Map<String, List<Script>> events = global ? globalEvents : serverEvents;
    if (events.containsKey(type)) {
      events.get(type).add(script);
    } else {
      List<Script> scripts = new LinkedList<Script>();
      scripts.add(script);
      events.put(type, scripts);
    }
  }
  
  /**
   * Either script may be null and is then skipped, so an event can carry only an undo script. With
   * both null, nothing is stored and no key is created.
   */
  public void addScript(String type, Script script, Script undo, boolean global) {
    type = type.toLowerCase();
    
    // allow UPDATER scripts without main script (only really undo script)
    if (script != null) {
      Map<String, List<Script>> events = global ? globalEvents : serverEvents;
      if (events.containsKey(type)) {
        events.get(type).add(script);
      } else {
        List<Script> scripts = new LinkedList<Script>();
        scripts.add(script);
        events.put(type, scripts);
      }
    }
    
    if (undo != null) {
      Map<String, List<Script>> undos = global ? globalUndoEvents : serverUndoEvents;
      if (undos.containsKey(type)) {
        undos.get(type).add(undo);
      } else {
        List<Script> scripts = new LinkedList<Script>();
        scripts.add(undo);
        undos.put(type, scripts);
      }
    }
  }
  
  @Override
  public Collection<Script> getScripts(ScriptEventType type, boolean global) {
    Map<String, List<Script>> events = global ? globalEvents : serverEvents;
    String[] aliases = type.getAliases();
    return getScripts(events, aliases);
  }

  @Override
  public Collection<Script> getUndoScripts(ScriptEventType type, boolean global) {
    Map<String, List<Script>> events = global ? globalUndoEvents : serverUndoEvents;
    String[] aliases = type.getAliases();
    return getScripts(events, aliases);
  }
  
  /**
   * Concatenates the list for each alias, in alias order, into a new list, so the result is never
   * null and editing it leaves the store unchanged. Only aliases are looked up: a script stored
   * under a type name such as "before_stop" is not returned for BEFORE_STOP.
   */
  private Collection<Script> getScripts(Map<String, List<Script>> events, String[] aliases) {
    List<Script> scripts = new LinkedList<Script>();
    for (int i = 0; i < aliases.length; i++) {
      List<Script> addMe = events.get(aliases[i].toLowerCase());
      if (addMe != null) {
        scripts.addAll(addMe);
      }
    }
    return scripts;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    // Shows only the keys of the two main maps; the undo maps are left out.
    return "MapBasedScriptStore globalEvents = " + globalEvents.keySet() + ", onServer = " + serverEvents.keySet();
  }
  
}
