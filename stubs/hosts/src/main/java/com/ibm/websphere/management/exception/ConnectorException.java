/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.management.exception;

public class ConnectorException extends Exception {
  public ConnectorException(String message) {
    super(message);
  }
}
