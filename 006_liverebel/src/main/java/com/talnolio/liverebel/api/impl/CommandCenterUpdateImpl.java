/*
 * Drives a self-update of the command center over REST: it reads the active and prepared versions,
 * uploads a version file, downloads, removes or executes a version by id, and restarts. Each call
 * sends one request to a CenterUpdate path on the connection inherited from the base class. Where
 * the server returns a version, the JSON reply is parsed into a version info object.
 */
package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.CommandCenterUpdate;
import com.talnolio.liverebel.api.LiveRebelInfo;
import com.talnolio.liverebel.api.LiveRebelVersionInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CommandCenterUpdateImpl extends BaseApiImpl implements CommandCenterUpdate {

  public CommandCenterUpdateImpl(RestConnection con, JsonParser parser) {
    super(con, parser);
  }

  @Override
  public LiveRebelInfo getInfo() {
    return new LiveRebelRebelInfoImpl(parser.parseJSONObject( con.get("CenterUpdate") ));
  }

  @Override
  public LiveRebelVersionInfo upload(File file) {
    // A directory or a missing path is rejected before any request is made; a null file throws
    // NullPointerException here instead.
    if(!file.isFile())
      throw new IllegalArgumentException("File not found: " + file);
    
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("file", file);
    
    String response =  con.post("CenterUpdate/upload", params);
    return new LiveRebelVersionInfoImpl(parser.parseJSONObject(response));
  }

  @Override
  public LiveRebelVersionInfo download(String id) {
    if(id == null)
      throw new IllegalArgumentException("Version Id must be provided.");
        
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("id", id);
    
    // Download and remove send the id with PUT, while execute and restart use GET.
    String response =  con.put("CenterUpdate/download", params);
    return new LiveRebelVersionInfoImpl(parser.parseJSONObject(response));
  }
  
  @Override
  public void remove(String id) {
    if(id == null)
      throw new IllegalArgumentException("Version Id must be provided.");
        
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("id", id);
    
    con.put("CenterUpdate/remove", params);
  }

  @Override
  public void execute(String id) {
    if(id == null)
      throw new IllegalArgumentException("Version Id must be provided.");
    
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("id", id);
    // Both flags are always true, so callers cannot turn the upgrade wizard or agent update back
    // on through this method.
    params.put("skipUpgradeWizard", true);
    params.put("disableAgentUpdate", true);
    con.get("CenterUpdate/update", params);
  }

  @Override
  public void restart() {
    con.get("CenterUpdate/restart");
  }

  /**
   * 
   * @deprecated see {@link #execute(String)}
   */
  @Override
  @Deprecated
  public void update(String id) {
    // Delegates unchanged, so it keeps execute's null check and fixed flags.
    execute(id);
  }

}
