/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.management;

import java.util.Properties;

import com.ibm.websphere.management.exception.ConnectorException;

/** Makes the connector of the type asked for; this server version has no in-process (NULL) connector. */
public class AdminClientFactory {

  public static AdminClient createAdminClient(Properties props) throws ConnectorException {
    String type = (String) props.get("type");
    throw new ConnectorException("Connector type " + type + " is not available in this process");
  }
}
