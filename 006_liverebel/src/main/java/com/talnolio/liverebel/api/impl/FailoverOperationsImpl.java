package com.talnolio.liverebel.api.impl;

import com.talnolio.liverebel.api.Conflict;
import com.talnolio.liverebel.api.FailoverOperations;

import java.util.Date;
import java.util.Map;

/**
 * Registers this Command Center as the failover of a primary one, synchronises it with the
 * primary and reads the time of the last synchronisation (epoch milliseconds in the answer).
 */
public class FailoverOperationsImpl extends BaseApiImpl implements FailoverOperations {

  public FailoverOperationsImpl(RestConnection con, JsonParser parser) {
    super(con, parser);
  }

  @Override
  public boolean registerAsFailover(String commandCenterUrl, int syncIntervalMinutes, String user) {
    Map<String, Object> params = new ParamsMap()
        .put("commandCenterUrl", commandCenterUrl)
        .put("syncIntervalMinutes", syncIntervalMinutes)
        .put("user", user);
    return Boolean.valueOf(con.post("failover/register", params));
  }

  @Override
  public void syncWithFailover() {
    con.post("failover/sync", new ParamsMap());
  }

  @Override
  public boolean checkPrimaryAlive() {
    return Boolean.valueOf(con.get("failover/checkPrimaryAlive"));
  }

  @Override
  public Date getLastFailoverSyncTime() {
    String response = con.get("failover/lastSyncTime");
    try {
      return new Date(Long.parseLong(response.trim()));
    } catch (NumberFormatException e) {
      throw new Conflict("Reading last failover sync time, unexpected response = " + response);
    }
  }
}
