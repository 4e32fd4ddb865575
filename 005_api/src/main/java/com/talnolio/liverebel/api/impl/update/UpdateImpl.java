/*
 * Collects the settings for switching an application to a version on one mutable object through
 * chained setters, then sends a single request when start, startWithPause, execute or
 * executeWithPause is called. All four go through the private execute(boolean), which builds the
 * path from the encoded ids, packs the settings into a parameter map and sends it. The response
 * text becomes an UpdateContextImpl, and the blocking variants wait on it. Setters and
 * enableAutoStrategy all write updateMode, so the last call made before starting decides the mode.
 */
package com.talnolio.liverebel.api.impl.update;

import com.talnolio.liverebel.api.impl.JsonParser;
import com.talnolio.liverebel.api.impl.RestConnection;
import com.talnolio.liverebel.api.impl.URLEncodingUtil;
import com.talnolio.liverebel.api.update.ConfigurableUpdate;
import com.talnolio.liverebel.api.update.PausedUpdate;
import com.talnolio.liverebel.api.update.PausingUpdate;
import com.talnolio.liverebel.api.update.RunningUpdate;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateImpl implements ConfigurableUpdate {

  private final RestConnection con;
  private final JsonParser parser;

  private final String applicationId;
  private final String versionId;

  private Collection<String> serverIds;
  private Collection<String> groupNames;
  private Integer timeoutSeconds;

  private String updateMode;
  private boolean executeScripts;
  private File scriptDescriptionFile;

  /**
   * Defaults are HOTPATCH mode with scripts enabled; later setter calls override them.
   */
  public UpdateImpl(RestConnection con, JsonParser parser, String applicationId, String versionId) {
    this.updateMode = "HOTPATCH";
    this.executeScripts = true;

    this.con = con;
    this.parser = parser;
    this.applicationId = applicationId;
    this.versionId = versionId;
  }

  @Override
  public ConfigurableUpdate on(String serverId) {
    // A later on(...) call replaces the earlier targets rather than adding to them.
    this.serverIds = Arrays.asList(serverId);
    return this;
  }

  @Override
  public ConfigurableUpdate on(Collection<String> serverIds) {
    this.serverIds = serverIds;
    return this;
  }

  @Override
  public ConfigurableUpdate onGroup(String groupName) {
    this.groupNames = Arrays.asList(groupName);
    return this;
  }

  @Override
  public ConfigurableUpdate onGroups(Collection<String> groupNames) {
    this.groupNames = groupNames;
    return this;
  }
  
  @Override
  public ConfigurableUpdate withTimeout(int seconds) {
    this.timeoutSeconds = seconds;
    return this;
  }
  
  @Override
  public ConfigurableUpdate enableOffline() {
    this.updateMode = "OFFLINE";
    return this;
  }
  
  @Override
  public boolean isOffline() {
    // The match ignores case, so a mode string returned by enableAutoStrategy counts as offline in
    // any case.
    return "OFFLINE".equalsIgnoreCase(updateMode);
  }
  
  @Override
  public ConfigurableUpdate enableRolling() {
    this.updateMode = "ROLLING";
    return this;
  }
  
  @Override
  public boolean isRolling() {
    return "ROLLING".equalsIgnoreCase(updateMode);
  }
  
  @Override
  public ConfigurableUpdate disableScriptExecution() {
    executeScripts = false;
    return this;
  }
  
  @Override
  public ConfigurableUpdate setScriptExecutionDescription(File scriptDescription) {
    this.scriptDescriptionFile = scriptDescription;
    return this;
  }

  @Override
  public void execute() {
    start().waitFor();
  }

  @Override
  public PausedUpdate executeWithPause() {
    return startWithPause().waitForPause();
  }

  @Override
  public RunningUpdate start() {
    return execute(false);
  }

  @Override
  public PausingUpdate startWithPause() {
    return execute(true);
  }

  private UpdateContextImpl execute(boolean pause) {
    // Each id is encoded on its own before being joined into the path.
    String url = "apps/" + URLEncodingUtil.encodeForRequestPath(applicationId) + "/switch/" + URLEncodingUtil.encodeForRequestPath(versionId);

    // Settings left null are not sent, and LinkedHashMap keeps the parameters in insertion order.
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    if (serverIds != null) {
      params.put("serverIds", serverIds);
    }
    if (groupNames != null) {
      params.put("groupNames", groupNames);
    }
    if (timeoutSeconds != null) {
      params.put("timeoutSeconds", timeoutSeconds);
    }
    // The pause flag is only sent when true; a plain start omits it.
    if (pause) {
      params.put("pause", pause);
    }
    // Offline is sent as its own flag in addition to the mode string.
    if (isOffline()) {
      params.put("offline", true);
    }
    params.put("mode", updateMode);
    
    boolean post = false;
    String response = null;
    // Disabling scripts wins: if a description file was also set, the file is not sent. Either
    // script option makes the request a POST instead of a PUT.
    if (!executeScripts) {
      params.put("disableScripts", "true");
      post = true;
    } else if (scriptDescriptionFile != null) {
      params.put("scriptsDescriptionFile", scriptDescriptionFile);
      post = true;
    }

    if (post) {
      response = con.post(url, params);
    } else {
      response = con.put(url, params);
    }

    return new UpdateContextImpl(con, parser, response);
  }
  
  @Override
  public ConfigurableUpdate enableAutoStrategy(boolean ignoreWarnings) {
    String url = "activation/determineActivationStrategy";
    
    Map<String, Object> params = new LinkedHashMap<String, Object>();
    params.put("appId", applicationId);
    params.put("verId", versionId);
    // Only server ids are sent here, and they may be null if on() was not called before this
    // method.
    params.put("serverIds", serverIds);
    params.put("ignoreWarnings", ignoreWarnings);
    
    String mode = con.get(url, params);
    // The response text becomes the mode as is, and a later enableOffline or enableRolling call
    // overwrites it.
    updateMode = mode;
    
    return this;
  }

  @Override
  public String toString() {
    return String.format("UpdateImpl [applicationId=%s, versionId=%s, serverIds=%s, timeoutSeconds=%s, updateMode=%s]", applicationId, versionId, serverIds,
        timeoutSeconds, updateMode);
  }

}
