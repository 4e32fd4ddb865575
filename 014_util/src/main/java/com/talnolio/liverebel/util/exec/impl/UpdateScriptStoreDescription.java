/*
 * Builds a MapBasedUpdateScriptStore from a JSON description whose perUpdate and perServer arrays
 * list events, each with an optional script and undoscript. The static parse methods create an
 * instance holding the mode. Its init parses the JSON and passes each selected array to
 * consumeScriptDescriptions, which turns every script object into a Script through makeScript.
 * Archive and file scripts also get a repeatable entry name under liverebel/scripts/, recorded in
 * a JSON-entry-to-name map. When no entries archive is given, those scripts are also collected as
 * zip entry sources, which init packs into a temporary zip handed to the store.
 */
package com.talnolio.liverebel.util.exec.impl;

import com.talnolio.liverebel.util.SpaceUtil;
import com.talnolio.liverebel.util.exec.Script;
import com.talnolio.liverebel.util.exec.ScriptSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zeroturnaround.zip.ByteSource;
import org.zeroturnaround.zip.FileSource;
import org.zeroturnaround.zip.ZipEntrySource;
import org.zeroturnaround.zip.ZipUtil;

/**
 * One can create an object with one of the two methods:
 * 1) parse a file like this:
 *<pre>
{
  "perUpdate": [{
    "event" : "init", 
    "script" : {
      "type" : "inlined",
      "entry" : "whooohooo",
      "timeout" : 3600000
    }
  }
],
  "perServer": [{
    "event" : "blocked_before_update", 
    "script" : {
      "type" : "archive",
      "entry" : "/path/to/servers.../deploy.zip!/path/to/scripts.../optimus.prime",
      "timeout" : 86400000
    },
    "undoscript" : {
      ....
    }
  },
  {
    "event" : "blocked_after_update", 
    "script" : {
      "type" : "file",
      "entry" : "/absolute/path/to/script/optimus.prime",
      "timeout" : 0
    }
  }]
}
 *</pre>
 * 
 * 2) create a store programmatically (basically this splits the efforts), 
 *    for a little bit of convenience 
 *    see {@link MapBasedUpdateScriptStore#addScript(String, Script)}
 */
public class UpdateScriptStoreDescription {

  private static final Logger log = LoggerFactory.getLogger(UpdateScriptStoreDescription.class);
  
  /**
   * Chooses which arrays init reads: MODE_ALL reads both, MODE_PER_UPDATE only perUpdate and
   * MODE_PER_SERVER only perServer. Any other value reads neither and yields an empty store.
   */
  public static final int MODE_ALL = 0;
  public static final int MODE_PER_UPDATE = 1;
  public static final int MODE_PER_SERVER = 2;
  
  // general fields for JSON serialization
  private static final String PER_UPDATE_KEY = "perUpdate";
  private static final String PER_SERVER_KEY = "perServer";
  private static final String EVENT_KEY = "event";
  private static final String UNDOSCRIPT_KEY = "undoscript";
  private static final String SCRIPT_KEY = "script";
  private static final String SCRIPT_TIMEOUT_KEY = "timeout";
  private static final String SCRIPT_ENTRY_KEY = "entry";
  private static final String SCRIPT_TYPE_KEY = "type";
  
  // possible values for "type" field of the script
  private static final String TYPE_INLINE = "inlined";
  private static final String TYPE_ARCHIVE = "archive";
  private static final String TYPE_FILE = "file";
  
  public static final String ARCHIVE_URL_SEPARATOR = "!/";
  
  private final int mode;
  
  public UpdateScriptStoreDescription(int mode) {
    this.mode = mode;
  }
  
  public static MapBasedUpdateScriptStore parse(File descriptionFile) throws IOException {
    return parse(MODE_ALL, descriptionFile, null);
  }
  
  /**
   * Factory method to create a fully initialized updater script store. 
   *
   * @param mode can be either MODE_ALL, MODE_PER_SERVER or MODE_PER_UPDATE
   * @param descriptionFile file in JSON format describing updater scripts on high level
   * @param entriesArchive can be <code>null</code>, so it means just pure file scripts, otherwise must be a path to archive with file entries (updater scripts)
   * @return <code>UpdateScriptStore</code>
   * @throws IOException
   */
  public static MapBasedUpdateScriptStore parse(int mode, File descriptionFile, File entriesArchive) throws IOException {
    // A missing file fails with IllegalArgumentException rather than IOException. Read errors
    // still surface as IOException, and the text is decoded with the platform default charset.
    if (!descriptionFile.exists()) throw new IllegalArgumentException("File " + descriptionFile + " doesn't exist");
    
    String content = FileUtils.readFileToString(descriptionFile);
    
    return parse(mode, content, entriesArchive);
  }
  
  public static MapBasedUpdateScriptStore parse(int mode, String content, File entriesArchive) {
    
    UpdateScriptStoreDescription desc = new UpdateScriptStoreDescription(mode);
    
    return desc.init(content, entriesArchive);
  }
  
  private MapBasedUpdateScriptStore init(String desc, File entriesArchive) {
    MapBasedUpdateScriptStore store = new MapBasedUpdateScriptStore();
    
    log.trace("Initializing MapBasedUpdateScriptStore: desc = "+ desc + ", entriesArchive = " + entriesArchive);
    
    List<ZipEntrySource> zipEntrySources = new ArrayList<ZipEntrySource>();
    Map<String, String> json2zipEntries = new HashMap<String, String>();
    try {
      JSONObject object = (JSONObject) JSONValue.parse(desc);
      // JSONValue.parse returns null for text it cannot parse, while a top-level array fails the
      // cast instead.
      if (object == null) {
        throw new IllegalArgumentException("String '"+ desc + "' is not a valid script store description");
      }
      // Both arrays are optional; a missing key just contributes no scripts.
      if (mode ==  MODE_ALL || mode == MODE_PER_UPDATE) {
        JSONArray globalJson = (JSONArray) object.get(PER_UPDATE_KEY);
        if (globalJson != null) {
          consumeScriptDescriptions(store, globalJson.iterator(), true, zipEntrySources, json2zipEntries, entriesArchive);
        }
      }
      if (mode ==  MODE_ALL || mode == MODE_PER_SERVER) {
        JSONArray serverSide = (JSONArray) object.get(PER_SERVER_KEY);
        if (serverSide != null) {
          consumeScriptDescriptions(store, serverSide.iterator(), false, zipEntrySources, json2zipEntries, entriesArchive);
        }
      }
    } catch (Exception e) {
      // Every failure inside the try, including a ClassCastException from a wrong JSON type and
      // this method's own IllegalArgumentException, is rethrown as one IllegalArgumentException
      // that holds the full description, with the cause attached.
      throw new IllegalArgumentException("String '" + desc + "' is not a valid script store description", e);
    }
    // With an archive given by the caller, the scripts already point into it by their repacked
    // names, and the store keeps its own empty entry map. Otherwise the collected archive and file
    // entries are packed into a fresh temporary zip, and the mapping goes to the store along with
    // it.
    store.setDescription(desc);
    if (entriesArchive != null) {
      store.setEntriesArchive(entriesArchive);
    } else if (!zipEntrySources.isEmpty()) { 
      store.initEntriesArchive(SpaceUtil.createTempFile("scripts-repackaged.zip"), zipEntrySources, json2zipEntries);
    }
    
    return store;
  }
  
  @SuppressWarnings("unchecked")
  private void consumeScriptDescriptions(MapBasedUpdateScriptStore store, Iterator<JSONObject> iterator, boolean global, 
      List<ZipEntrySource> zipEntrySources, Map<String, String> json2zipEntries, File entriesArchive) {
    // Elements are cast to JSONObject without a check, so an element that is not an object fails
    // here with ClassCastException.
    while (iterator.hasNext()) {
      JSONObject eventDesc = iterator.next();
      // The event string is kept as written in the entry name, but the store lower-cases it. It
      // must match a ScriptEventType alias, e.g. "appHidden", for getScripts to find it.
      String eventOrAlias = (String) eventDesc.get(EVENT_KEY);
      if (eventOrAlias == null) {
        throw new IllegalArgumentException("Event field cannot be null");
      }
      
      Script direct = null;
      Script undo = null;
      
      JSONObject scriptDesc = (JSONObject) eventDesc.get(SCRIPT_KEY);
      if (scriptDesc != null) {
        String source = (String) scriptDesc.get(SCRIPT_TYPE_KEY);
        String entry = (String) scriptDesc.get(SCRIPT_ENTRY_KEY);
        // json-simple reads whole numbers as Long. A fractional timeout such as 1.5 is read as a
        // Double and fails this cast.
        Long timeout = (Long) scriptDesc.get(SCRIPT_TIMEOUT_KEY);
        direct = makeScript(eventOrAlias, source, entry, timeout, zipEntrySources, global, json2zipEntries, entriesArchive);
      }
      JSONObject undoDesc = (JSONObject) eventDesc.get(UNDOSCRIPT_KEY);
      if (undoDesc != null) {
        String undoSource = (String) undoDesc.get(SCRIPT_TYPE_KEY);
        String undoEntry = (String) undoDesc.get(SCRIPT_ENTRY_KEY);
        Long undoTimeout = (Long) undoDesc.get(SCRIPT_TIMEOUT_KEY);
        undo = makeScript(eventOrAlias, undoSource, undoEntry, undoTimeout, zipEntrySources, global, json2zipEntries, entriesArchive);    
      }
      // The message is built before log.trace is called, so every Script's toString runs, opening
      // archives or checking files, even when trace logging is off.
      log.trace("Adding a script = " + direct + ", undo = " + undo +", global = " + global);
      store.addScript(eventOrAlias, direct, undo, global);
    }
  }
  
  /**
   * Maps the JSON type to a ScriptSource, ignoring case. "inlined" uses entry as the script text
   * and the name "inlined". "archive" and "file" record a repacked entry name in json2zipEntries
   * and name the script after the last path segment. A null or unknown type leaves scriptSource
   * null and ends in the "not supported" exception. A missing timeout becomes 0, which Script
   * turns into its one-hour default.
   */
  private Script makeScript(String eventAlias, String source, String entry, Long timeout, List<ZipEntrySource> zipEntrySources, boolean global, 
      Map<String, String> json2zipEntries, File entriesArchive) {
    ScriptSource scriptSource = null;
    String scriptName = TYPE_INLINE;
    
    if (TYPE_INLINE.equalsIgnoreCase(source)) {
      scriptSource = new StringScriptSource(entry);
    } else if (TYPE_ARCHIVE.equalsIgnoreCase(source)) {
      // Splits at the first "!/". For example, "/srv/deploy.zip!/scripts/a.sh" gives the archive
      // "/srv/deploy.zip" and the entry "scripts/a.sh".
      int separatorIdx = entry.indexOf(ARCHIVE_URL_SEPARATOR);
      if (separatorIdx < 0) {
        throw new IllegalArgumentException("archive type scripts want entry like: 'path/to/archive" + ARCHIVE_URL_SEPARATOR + "path/to/entry', note '" + ARCHIVE_URL_SEPARATOR + "'");
      }
      String filePath = entry.substring(0, separatorIdx);
      String originalEntryPath = entry.substring(separatorIdx + ARCHIVE_URL_SEPARATOR.length());
      
      String repackedEntryName = makeScriptEntryName(eventAlias, originalEntryPath, global, json2zipEntries);
      json2zipEntries.put(entry, repackedEntryName);
      
      // Without an entries archive, the entry bytes are read now so that init can pack them later,
      // while the Script keeps reading from the original zip. With an entries archive, the Script
      // reads the repacked name from that archive.
      if (entriesArchive == null) {
        File zip = new File(filePath);
        byte[] entryBytes = ZipUtil.unpackEntry(zip, originalEntryPath);
        zipEntrySources.add(new ByteSource(repackedEntryName, entryBytes));
        scriptSource = new ArchiveEntryScriptSource(zip, originalEntryPath);
      } else {
        scriptSource = new ArchiveEntryScriptSource(entriesArchive, repackedEntryName);
      }
      scriptName = getName(entry);
    } else if (TYPE_FILE.equalsIgnoreCase(source)) {
      String repackedEntryName = makeScriptEntryName(eventAlias, entry, global, json2zipEntries);
      json2zipEntries.put(entry, repackedEntryName);
      
      // The file content is not read here. FileSource points at the file for init to pack, and the
      // Script reads the original file.
      if (entriesArchive == null) {
        File originalEntryFile = new File(entry);
        scriptSource = new FileScriptSource(originalEntryFile);
        zipEntrySources.add(new FileSource(repackedEntryName, originalEntryFile));    
      } else {
        scriptSource = new ArchiveEntryScriptSource(entriesArchive, repackedEntryName);
      }
      scriptName = getName(entry);
    }
    if (scriptSource == null) {
      throw new IllegalArgumentException("Script source type " + source + " is not supported");
    }
    long timeoutLong = timeout == null ? 0 : timeout;
    return new Script(scriptName, scriptSource, timeoutLong);
  }
  
  /**
   * Starts from the base name and appends -1, -2 and so on until no recorded name matches. For
   * example, a second a.sh for event appDown on the server side becomes
   * "liverebel/scripts/perServer/appDown/a.sh-1". The base includes scope and event, so only
   * entries with the same scope, event and file name collide. Parsing the same description again
   * therefore reproduces the same names.
   */
  private String makeScriptEntryName(String eventAlias, String entryPath, boolean global, Map<String, String> json2zipEntries) {
    String name = makeNameBase(eventAlias, entryPath, global);
    for (int idx = 1; json2zipEntries.containsValue(name); name = makeNameBase(eventAlias, entryPath, global) + "-" + idx++) {
    }
    return name;
  }
  
  private String makeNameBase(String eventAlias, String entryPath, boolean global) {
    return "liverebel/scripts/" + (global ? PER_UPDATE_KEY : PER_SERVER_KEY) + "/" + eventAlias + "/" + getName(entryPath);
  }
  
  /**
   * Only '/' counts as a separator: "scripts/a.sh" gives "a.sh", and a path with no slash is
   * returned whole.
   */
  private String getName(String entryPath) {
    int idx = entryPath.lastIndexOf("/");
    if (idx == -1) {
      return entryPath;
    } else {
      return entryPath.substring(idx + 1);
    }
  }
}
