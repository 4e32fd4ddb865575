/*
 * Keeps update scripts and their undo scripts grouped by lower-cased event type, in four maps
 * split by global versus server scope and forward versus undo. The addScript overloads append
 * scripts to the matching map, and getScripts or getUndoScripts look them up by an event type's
 * alias. The store also holds an optional zip archive of extra entries built by
 * initEntriesArchive, a json-to-zip entry name map and a free-text description.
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
  private Map<String, String> json2zipEntries = new HashMap<>();

  public MapBasedUpdateScriptStore() {
    globalEvents = new HashMap<>();
    globalUndoEvents = new HashMap<>();
    serverEvents = new HashMap<>();
    serverUndoEvents = new HashMap<>();
  }

  /**
   * The name map is stored even when there are no entry sources. In that case nothing is packed
   * and entriesArchive keeps its previous value, which is null for a new store.
   */
  public void initEntriesArchive(File tmpFile, List<ZipEntrySource> entrySources, Map<String, String> json2zipEntries) {
    this.json2zipEntries = json2zipEntries;
    if (entrySources == null || entrySources.isEmpty()) {
      return;
    }
    ZipEntrySource[] array = entrySources.toArray(new ZipEntrySource[entrySources.size()]);
    ZipUtil.pack(array, tmpFile);

    entriesArchive = tmpFile;
  }

  public void setEntriesArchive(File entriesArchive) {
    this.entriesArchive = entriesArchive;
  }

  public File getEntriesArchive() {
    return this.entriesArchive;
  }

  public Map<String, String> getJson2ZipEntries() {
    return json2zipEntries;
  }

  /**
   * The given maps are kept by reference, so later addScript calls also change the caller's maps.
   * The undo maps still start empty.
   */
  public MapBasedUpdateScriptStore(Map<String, List<Script>> globalEvents, Map<String, List<Script>> serverEvents) {
    this.globalEvents = globalEvents;
    globalUndoEvents = new HashMap<>();
    this.serverEvents = serverEvents;
    serverUndoEvents = new HashMap<>();
  }

  public void addScript(String type, Script script) {
    addScript(type, script, true);
  }

  /**
   * Type keys are lower-cased, matching the lower-cased alias used for lookup, so "Deploy" and
   * "DEPLOY" share one list. Scripts keep the order in which they were added.
   */
  public void addScript(String type, Script script, boolean global) {
    type = type.toLowerCase();
    Map<String, List<Script>> events = global ? globalEvents : serverEvents;
    if (events.containsKey(type)) {
      events.get(type).add(script);
    } else {
      List<Script> scriptList = new LinkedList<>();
      scriptList.add(script);
      events.put(type, scriptList);
    }
  }

  /**
   * Either script may be null. Each non-null one goes to the forward or undo map of the chosen
   * scope, so a type can have undo scripts without forward ones.
   */
  public void addScript(String type, Script script, Script undo, boolean global) {
    type = type.toLowerCase();
    if (script != null) {
      Map<String, List<Script>> events = global ? globalEvents : serverEvents;
      if (events.containsKey(type)) {
        events.get(type).add(script);
      } else {
        List<Script> scriptList = new LinkedList<>();
        scriptList.add(script);
        events.put(type, scriptList);
      }
    }
    if (undo != null) {
      Map<String, List<Script>> undos = global ? globalUndoEvents : serverUndoEvents;
      if (undos.containsKey(type)) {
        undos.get(type).add(undo);
      } else {
        List<Script> scriptList = new LinkedList<>();
        scriptList.add(undo);
        undos.put(type, scriptList);
      }
    }
  }

  public Collection<Script> getScripts(ScriptEventType type, boolean global) {
    Map<String, List<Script>> events = global ? globalEvents : serverEvents;
    return getScripts(events, type.getAlias());
  }

  public Collection<Script> getUndoScripts(ScriptEventType type, boolean global) {
    Map<String, List<Script>> events = global ? globalUndoEvents : serverUndoEvents;
    return getScripts(events, type.getAlias());
  }

  /**
   * Copies into a new list, so callers can change the result without touching the store. An
   * unknown alias yields an empty list rather than null.
   */
  private Collection<Script> getScripts(Map<String, List<Script>> events, String alias) {
    List<Script> scripts = new LinkedList<>();
    List<Script> addMe = events.get(alias.toLowerCase());
    if (addMe != null) {
      scripts.addAll(addMe);
    }
    return scripts;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return "MapBasedScriptStore globalEvents = " + globalEvents.keySet() + ", onServer = " + serverEvents.keySet();
  }

}
