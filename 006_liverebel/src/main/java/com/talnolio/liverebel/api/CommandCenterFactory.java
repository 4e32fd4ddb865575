package com.talnolio.liverebel.api;

import com.talnolio.liverebel.api.impl.CommandCenterImpl;

/**
 * Builds a connected {@link CommandCenter} from the server URL and the credentials: a username
 * and password, or an authentication token (sent in the username's place).
 */
public class CommandCenterFactory {
  private String url;
  private boolean verbose;
  private String username;
  private String password;
  private String certPublicKey;

  public CommandCenterFactory setUrl(String url) {
    this.url = url;
    return this;
  }

  public CommandCenterFactory setVerbose(boolean verbose) {
    this.verbose = verbose;
    return this;
  }

  public CommandCenterFactory authenticate(String token) {
    this.username = token;
    this.password = null;
    return this;
  }

  public CommandCenterFactory authenticate(String username, String password) {
    this.username = username;
    this.password = password;
    return this;
  }

  /**
   * The Command Center's public key (Base64) to trust its certificate by.
   */
  public CommandCenterFactory setCertPublicKey(String certPublicKey) {
    this.certPublicKey = certPublicKey;
    return this;
  }

  /**
   * Connects and checks that the server is a Command Center.
   */
  public CommandCenter newCommandCenter() {
    return new CommandCenterImpl(url, username, password, certPublicKey, verbose);
  }
}
