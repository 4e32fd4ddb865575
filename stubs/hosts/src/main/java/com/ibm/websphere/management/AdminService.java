/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.websphere.management;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

import com.ibm.websphere.management.exception.ConnectorException;

/**
 * The server process's MBean server and its own server MBean. "Extended" listeners are kept by the service
 * and added to every MBean their name pattern matches when they are added.
 */
public class AdminService {

  private final MBeanServer server;
  private final ObjectName localServer;
  private final List<Object[]> extendedListeners = new ArrayList<Object[]>();

  public AdminService(MBeanServer server, ObjectName localServer) {
    this.server = server;
    this.localServer = localServer;
  }

  public ObjectName getLocalServer() {
    return localServer;
  }

  public String getDomainName() {
    return "WebSphere";
  }

  public String getDefaultDomain() {
    return server.getDefaultDomain();
  }

  public Integer getMBeanCount() {
    return server.getMBeanCount();
  }

  public Session isAlive() {
    return new Session(localServer.getKeyProperty("process"));
  }

  public Object getAttribute(ObjectName name, String attribute)
      throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {
    return server.getAttribute(name, attribute);
  }

  public AttributeList getAttributes(ObjectName name, String[] attributes)
      throws InstanceNotFoundException, ReflectionException {
    return server.getAttributes(name, attributes);
  }

  public void setAttribute(ObjectName name, Attribute attribute) throws InstanceNotFoundException,
      AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
    server.setAttribute(name, attribute);
  }

  public AttributeList setAttributes(ObjectName name, AttributeList attributes)
      throws InstanceNotFoundException, ReflectionException {
    return server.setAttributes(name, attributes);
  }

  public Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
      throws InstanceNotFoundException, MBeanException, ReflectionException {
    return server.invoke(name, operation, params, signature);
  }

  public MBeanInfo getMBeanInfo(ObjectName name)
      throws InstanceNotFoundException, IntrospectionException, ReflectionException {
    return server.getMBeanInfo(name);
  }

  public ObjectInstance getObjectInstance(ObjectName name) throws InstanceNotFoundException {
    return server.getObjectInstance(name);
  }

  public boolean isRegistered(ObjectName name) {
    return server.isRegistered(name);
  }

  public Set queryMBeans(ObjectName name, QueryExp query) {
    return server.queryMBeans(name, query);
  }

  public Set queryNames(ObjectName name, QueryExp query) {
    return server.queryNames(name, query);
  }

  public ClassLoader getClassLoader(ObjectName name) throws InstanceNotFoundException {
    return server.getClassLoader(name);
  }

  public ClassLoader getClassLoaderFor(ObjectName name) throws InstanceNotFoundException {
    return server.getClassLoaderFor(name);
  }

  public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter,
      Object handback) throws InstanceNotFoundException {
    server.addNotificationListener(name, listener, filter, handback);
  }

  public void addNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
      Object handback) throws InstanceNotFoundException {
    server.addNotificationListener(name, listener, filter, handback);
  }

  public void removeNotificationListener(ObjectName name, NotificationListener listener)
      throws InstanceNotFoundException, ListenerNotFoundException {
    server.removeNotificationListener(name, listener);
  }

  public void removeNotificationListener(ObjectName name, ObjectName listener)
      throws InstanceNotFoundException, ListenerNotFoundException {
    server.removeNotificationListener(name, listener);
  }

  public void removeNotificationListener(ObjectName name, ObjectName listener, NotificationFilter filter,
      Object handback) throws InstanceNotFoundException, ListenerNotFoundException {
    server.removeNotificationListener(name, listener, filter, handback);
  }

  public synchronized void addNotificationListenerExtended(ObjectName name, NotificationListener listener,
      NotificationFilter filter, Object handback) throws ConnectorException {
    for (Object o : server.queryNames(name, null)) {
      try {
        server.addNotificationListener((ObjectName) o, listener, filter, handback);
      } catch (InstanceNotFoundException e) {
        // unregistered meanwhile
      }
    }
    extendedListeners.add(new Object[] {name, listener});
  }

  public synchronized void removeNotificationListenerExtended(NotificationListener listener)
      throws ListenerNotFoundException {
    removeNotificationListenerExtended(null, listener);
  }

  public synchronized void removeNotificationListenerExtended(ObjectName name, NotificationListener listener)
      throws ListenerNotFoundException {
    boolean found = false;
    for (Object[] e : new ArrayList<Object[]>(extendedListeners)) {
      if (e[1] != listener || (name != null && !name.equals(e[0]))) continue;
      found = extendedListeners.remove(e);
      for (Object o : server.queryNames((ObjectName) e[0], null)) {
        try {
          server.removeNotificationListener((ObjectName) o, listener);
        } catch (InstanceNotFoundException | ListenerNotFoundException ex) {
          // not on that one
        }
      }
    }
    if (!found) throw new ListenerNotFoundException("Listener not added");
  }
}
