/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.management;

import javax.management.ObjectName;

import com.ibm.websphere.management.exception.ConnectorException;

/** A connection to a server's MBeans; the members the scripting clients call. */
public interface AdminClient {
  ObjectName getServerMBean() throws ConnectorException;

  Object getAttribute(ObjectName name, String attribute) throws Exception;

  String getType();
}
