/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.scripting;

import java.util.Properties;

import javax.management.ObjectName;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.exception.ConnectorException;

/** AdminControl: reads the server process through an admin client of the connector type asked for. */
public class AdminControlClient {
  private final AdminClient client;

  public AdminControlClient(AbstractShell shell, Properties props) throws ConnectorException {
    client = AdminClientFactory.createAdminClient(props);
  }

  public String getCell() throws Exception {
    return (String) client.getAttribute(server(), "CellName");
  }

  public String getNode() throws Exception {
    return (String) client.getAttribute(server(), "NodeName");
  }

  public String getProcessName() throws Exception {
    return (String) client.getAttribute(server(), "Name");
  }

  private ObjectName server() throws ConnectorException {
    return client.getServerMBean();
  }
}
