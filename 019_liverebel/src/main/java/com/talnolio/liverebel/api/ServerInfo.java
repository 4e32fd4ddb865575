package com.talnolio.liverebel.api;

import com.talnolio.liverebel.util.ServerKind;

import java.util.Set;

/**
 * Provides information that agent's register at command center server side.
 */
public interface ServerInfo {

  /**
   * Returns server id. Main identifier.
   */
  public Long getId();

  /**
   * Returns server name, is being used by agents and command center as well.
   */
  public String getName();

  /**
   * Returns agent version.
   */
  public String getAgentVersion();

  /**
   * @return true if agent is connected to command center server side
   */
  public boolean isConnected();

  /**
   * @return true if daemon is connected to agent
   */
  public boolean isDaemonConnected();

  /**
   * @return true if server has been connected recently to command center server side
   */
  public boolean isRefreshed();

  /**
   * @return VH names of the server
   */
  public Set<String> getVirtualHostNames();

  /**
   *
   * @return default VH's name
   */
  public String getDefaultVirtualHostName();

  /**
   *
   * @return true if server supports virtual hosts
   */
  public boolean isVirtualHostsSupported();

  /**
   * @return ID of the parent server group
   */
  public Long getParentGroupId();

  public String getJvmId();

  public ServerKind getType();
}
