/*
 * Implements AdminClient for code running inside a server process by forwarding most calls
 * straight to the local AdminService from AdminServiceFactory. Construction fails with
 * ConnectorException when no AdminService is available. Apart from the service, the only state
 * kept is the Properties given at construction, and these are handed out only as a clone. No
 * remote connection is opened: getType reports NULL, isAlive ignores its timeout, and isInstanceOf
 * always throws.
 */
package com.talnolio.liverebel.websphere.deploy;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;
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
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;

public class LocalAdminClient implements AdminClient {

	/**
	 * Set once in init and used by every forwarding method; never null once a constructor has
	 * returned.
	 */
	private AdminService adminService;
	/**
	 * The connector attributes as they were passed in to initialize the
	 * AdminClient.
	 */
	private Properties clientProps = null;

	/**
	 * Constructor that builds a connector based on the null connector properties
	 * 
	 * @throws ConnectorException
	 */
	public LocalAdminClient() throws ConnectorException {
		// use the null connector
		Properties props = new Properties();
		props.setProperty("type", "NULL");
		props.setProperty("host", "localhost");
		// init only stores these values; nothing here connects to localhost or port 0.
		props.setProperty("port", "0");

		init(props);
	}

	/**
	 * Constructor that builds a connector based on the supplied attributes.
	 * 
	 * @param props
	 * @throws ConnectorException
	 */
	public LocalAdminClient(Properties props) throws ConnectorException {
		// The props are stored by reference, so later changes by the caller show up in
		// getConnectorProperties.
		init(props);
	}

	private void init(Properties props) throws ConnectorException {
		// Looked up on each construction; a null result is treated as not running in a server
		// process.
		adminService = AdminServiceFactory.getAdminService();
		if (adminService == null) {
			throw new ConnectorException(
					"The null connector is only available in a server process");
		}
		this.clientProps = props;
	}

	public void addNotificationListener(ObjectName name,
			NotificationListener listener, NotificationFilter filter, Object handback)
			throws InstanceNotFoundException, ConnectorException {
		// Listener registration and removal go straight to the service, with the
		// NotificationListener and ObjectName variants mapping one to one.
		adminService.addNotificationListener(name, listener, filter, handback);
	}

	public void addNotificationListener(ObjectName name, ObjectName listener,
			NotificationFilter filter, Object handback) throws ConnectorException,
			InstanceNotFoundException {
		adminService.addNotificationListener(name, listener, filter, handback);
	}

	/**
	 * The Extended variants are forwarded the same way; nothing is tracked locally, so removal
	 * relies on the service's own records.
	 */
	public void addNotificationListenerExtended(ObjectName name,
			NotificationListener listener, NotificationFilter filter, Object handback)
			throws ConnectorException {
		adminService.addNotificationListenerExtended(name, listener, filter, handback);
	}

	/**
	 * Attribute reads and writes, including the bulk forms, forward directly and pass the
	 * service's JMX exceptions through unchanged.
	 */
	public Object getAttribute(ObjectName name, String attribute)
			throws MBeanException, AttributeNotFoundException,
			InstanceNotFoundException, ReflectionException, ConnectorException {
		return adminService.getAttribute(name, attribute);
	}

	public AttributeList getAttributes(ObjectName name, String[] attributes)
			throws InstanceNotFoundException, ReflectionException,
			ConnectorException {
		return adminService.getAttributes(name, attributes);
	}

	public ClassLoader getClassLoader(ObjectName name)
			throws ConnectorException, InstanceNotFoundException {
		return adminService.getClassLoader(name);
	}

	public ClassLoader getClassLoaderFor(ObjectName name)
			throws ConnectorException, InstanceNotFoundException {
		return adminService.getClassLoaderFor(name);
	}

	public Properties getConnectorProperties() {
		// just give a copy so the user is free to modify the properties
		// as necessary. Setting the properties will have no effect however
		// since that can only occur if a new connector is created.
		Properties props = (Properties) clientProps.clone();
		return props;
	}

	public String getDefaultDomain() throws ConnectorException {
		return adminService.getDefaultDomain();
	}

	public String getDomainName() throws ConnectorException {
		return adminService.getDomainName();
	}

	/**
	 * The MBean count, the domain name and the default domain all come from the service.
	 */
	public Integer getMBeanCount() throws ConnectorException {
		return adminService.getMBeanCount();
	}

	public MBeanInfo getMBeanInfo(ObjectName name)
			throws InstanceNotFoundException, IntrospectionException,
			ReflectionException, ConnectorException {
		return adminService.getMBeanInfo(name);
	}

	public ObjectInstance getObjectInstance(ObjectName name)
			throws ConnectorException, InstanceNotFoundException {
		return adminService.getObjectInstance(name);
	}

	/**
	 * Reports the service's local server entry, since this client only reaches its own process.
	 */
	public ObjectName getServerMBean() throws ConnectorException {
		return adminService.getLocalServer();
	}

	/**
	 * Always NULL, whatever the type property passed in, e.g. even if the props held SOAP.
	 */
	public String getType() {
		return "NULL";
	}

	public Object invoke(ObjectName name, String operationName, Object[] params,
			String[] signature) throws InstanceNotFoundException, MBeanException,
			ReflectionException, ConnectorException {
		// Operation name, params and signature are forwarded exactly as given.
		return adminService.invoke(name, operationName, params, signature);
	}

	public Session isAlive() throws ConnectorException {
		return adminService.isAlive();
	}

	public Session isAlive(int timeout) throws ConnectorException {
		// the timeout is ignored for the local service
		return isAlive();
	}

	public boolean isInstanceOf(ObjectName name, String className)
			throws InstanceNotFoundException, ConnectorException {
		// Throws without consulting the service, so callers get a ConnectorException even for
		// registered names.
		throw new ConnectorException(
				"The null connector does not support the isInstanceOf method");
	}

	public boolean isRegistered(ObjectName name) throws ConnectorException {
		return adminService.isRegistered(name);
	}

	/**
	 * Name patterns and QueryExp pass through unchanged; the returned Sets are raw, as the
	 * interface declares.
	 */
	public Set queryMBeans(ObjectName name, QueryExp query)
			throws ConnectorException {
		return adminService.queryMBeans(name, query);
	}

	public Set queryNames(ObjectName name, QueryExp query)
			throws ConnectorException {
		return adminService.queryNames(name, query);
	}

	public void removeNotificationListener(ObjectName name,
			NotificationListener listener) throws InstanceNotFoundException,
			ListenerNotFoundException, ConnectorException {
		adminService.removeNotificationListener(name, listener);
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener)
			throws ConnectorException, InstanceNotFoundException,
			ListenerNotFoundException {
		adminService.removeNotificationListener(name, listener);
	}

	public void removeNotificationListener(ObjectName name, ObjectName listener,
			NotificationFilter filter, Object handback) throws ConnectorException,
			InstanceNotFoundException, ListenerNotFoundException {
		adminService.removeNotificationListener(name, listener, filter, handback);
	}

	public void removeNotificationListenerExtended(NotificationListener listener)
			throws ListenerNotFoundException, ConnectorException {
		adminService.removeNotificationListenerExtended(listener);
	}

	public void removeNotificationListenerExtended(ObjectName name,
			NotificationListener listener) throws ListenerNotFoundException,
			ConnectorException {
		adminService.removeNotificationListenerExtended(name, listener);
	}

	public void setAttribute(ObjectName name, Attribute attribute)
			throws InstanceNotFoundException, AttributeNotFoundException,
			InvalidAttributeValueException, MBeanException,
			ReflectionException, ConnectorException {
		adminService.setAttribute(name, attribute);

	}

	/**
	 * Returns whatever list the service reports as set.
	 */
	public AttributeList setAttributes(ObjectName name, AttributeList attributes)
			throws InstanceNotFoundException, ReflectionException,
			ConnectorException {
		return adminService.setAttributes(name, attributes);
	}

}
