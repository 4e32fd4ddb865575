/*
 * Stores update scripts in four maps keyed by lower-cased event alias: normal and undo scripts,
 * each split into global and per-server maps. The addScript variants append to the list for a key
 * and create that list on first use. getScripts and getUndoScripts look a ScriptEventType up by
 * its alias and return a fresh copy of the matching list. The store also keeps a description, an
 * optional zip archive of script entries and a map from JSON names to zip entry names, both set by
 * initEntriesArchive.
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
   * Starts as an empty map so getJson2ZipEntries is not null before initEntriesArchive, which may
   * replace it with whatever map it is given, null included.
   */
  private Map<String, String> json2zipEntries = new HashMap<String, String>();

  public MapBasedUpdateScriptStore() {
    globalEvents = new HashMap<String, List<Script>>();
    globalUndoEvents = new HashMap<String, List<Script>>();
    serverEvents = new HashMap<String, List<Script>>();
    serverUndoEvents = new HashMap<String, List<Script>>();
  }

  /**
   * The map is stored first, so it is kept even with no entry sources; in that case no archive is
   * written and entriesArchive keeps its earlier value.
   */
  public void initEntriesArchive(File tmpFile, List<ZipEntrySource> entrySources, Map<String, String> json2zipEntries) {
    this.json2zipEntries = json2zipEntries;
    if (entrySources == null || entrySources.isEmpty()) {
      return;
    }
    ZipEntrySource[] array = entrySources.toArray(new ZipEntrySource[entrySources.size()]);
    // Packs every source into tmpFile, which then becomes the entries archive.
    ZipUtil.pack(array, tmpFile);
    this.entriesArchive = tmpFile;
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
   * The given maps are used directly, so later scripts go into the caller's maps, and a null map
   * makes later add or get calls throw; the undo maps start empty.
   */
  public MapBasedUpdateScriptStore(Map<String, List<Script>> globalEvents,
      Map<String, List<Script>> serverEvents) {
    super();
    this.globalEvents = globalEvents;
    this.globalUndoEvents = new HashMap<String, List<Script>>();
    this.serverEvents = serverEvents;
    this.serverUndoEvents = new HashMap<String, List<Script>>();
  }

  public void addScript(String type, Script script) {
    // default is global script
    addScript(type, script, true);
  }

  public void addScript(String type, Script script, boolean global) {
    // Keys are lower-cased, as are aliases on lookup, so "appUp" is stored and found as "appup".
    type = type.toLowerCase();
    Map<String, List<Script>> events = global ? globalEvents : serverEvents;
    // Scripts under the same key are kept in the order they were added.
    if (events.containsKey(type)) {
      events.get(type).add(script);
    } else {
      List<Script> scriptList = new LinkedList<Script>();
      scriptList.add(script);
      events.put(type, scriptList);
    }
  }

  /**
   * Either script may be null, so a caller can register only an undo script; both go under the
   * same lower-cased key.
   */
  public void addScript(String type, Script script, Script undo, boolean global) {
    type = type.toLowerCase();
    if (script != null) {
      Map<String, List<Script>> events = global ? globalEvents : serverEvents;
      if (events.containsKey(type)) {
        events.get(type).add(script);
      } else {
        List<Script> scriptList = new LinkedList<Script>();
        scriptList.add(script);
        events.put(type, scriptList);
      }
    }
    if (undo != null) {
      Map<String, List<Script>> undos = global ? globalUndoEvents : serverUndoEvents;
      if (undos.containsKey(type)) {
        undos.get(type).add(undo);
      } else {
        List<Script> scriptList = new LinkedList<Script>();
        scriptList.add(undo);
        undos.put(type, scriptList);
      }
    }
  }

  @Override
  public Collection<Script> getScripts(ScriptEventType type, boolean global) {
    // Lookup is by alias, so BLOCKED_BEFORE_UPDATE and BEFORE_UNDEPLOY both get the scripts stored
    // under "apphidden".
    return getScripts(global ? globalEvents : serverEvents, type.getAlias());
  }

  @Override
  public Collection<Script> getUndoScripts(ScriptEventType type, boolean global) {
    return getScripts(global ? globalUndoEvents : serverUndoEvents, type.getAlias());
  }

  private Collection<Script> getScripts(Map<String, List<Script>> events, String alias) {
    // A new list is built on each call, empty for an unknown alias, so callers can change it
    // without touching the store.
    List<Script> scripts = new LinkedList<Script>();
    List<Script> addMe = events.get(alias.toLowerCase());
    if (addMe != null) {
      scripts.addAll(addMe);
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
    // Shows only the keys of the two non-undo maps.
    return "MapBasedScriptStore globalEvents = " + globalEvents.keySet() + ", onServer = " + serverEvents.keySet();
  }

}
