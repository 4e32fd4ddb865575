package com.talnolio.liverebel.api.deploy;

import java.io.File;
import java.util.Collection;

/**
 * <p>
 * {@link ConfigurableDeploy} builds the specification for launching a deployment
 * after invoking the following methods; the servers to deploy the application to and
 * the database modules for the deployment are specified.
 * </p>
 * <p>
 * Deployment to one or many servers is defined respectively using:
 * <ul>
 * <li>{@link #on(String)}
 *  <strong><code>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;ConfigurableDeploy on(String serverId);
 * </code></strong>
 * </li>
 * <li>{@link #on(Collection)}
 *  <strong><code>
 *  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;
 *  ConfigurableDeploy on(Collection&lt;String&gt; serverIds);
 * </code></strong>
 * </li>
 * </ul>
 * The main path of the application is set through the {@link #setContextPath(String)} method so that
 * its application and assets are deployed relative to the context path.
 * </p>
 */
public interface ConfigurableDeploy extends PreparedDeploy {
	/**
	 * Deploy to one server by id.
	 * 
	 * @param serverId
	 *            Id of server to deploy version to.
	 */
	ConfigurableDeploy on(String serverId);

	/**
	 * Deploy to a group of servers.
	 * 
	 * @param serverIds
	 *            Ids of the servers to deploy version to.
	 */
	ConfigurableDeploy on(Collection<String> serverIds);

	/**
	 * Deploy to all servers in one server group.
	 * 
	 * @param groupName
	 *            Name of server group to deploy version to.
	 */
	ConfigurableDeploy onGroup(String groupName);

	/**
	 * Deploy to all servers in a group of server groups.
	 * 
	 * @param groupNames
	 *            Names of the server groups to deploy version to.
	 */
	ConfigurableDeploy onGroups(Collection<String> groupNames);

	/**
	 * Disable execution of deployment scripts.
	 */
	ConfigurableDeploy disableScriptExecution();

	/**
	 * Disable execution of deployment scripts.
	 * 
	 * @param disable
	 *            Flag to indicate the need to disable execution of deployment scripts.
	 */
	ConfigurableDeploy disableScriptExecution(boolean disable);

	/**
	 * Set descripton of deployment scripts to be executed.
	 * 
	 * @param scriptDescription
	 *            Deployment scripts description
	 */
	ConfigurableDeploy setScriptExecutionDescription(File scriptDescription);

	/**
	 * Set deployment scripts' archive
	 * 
	 * @param scriptEntriesArchive
	 *            the file containing compressed deployment scripts
	 */
	ConfigurableDeploy setScriptEntriesArchive(File scriptEntriesArchive);
	
	/**
	 * 
	 * @param id
	 *            ID of an Apache http application server
	 */
	ConfigurableDeploy setProxyTargetServerId(String id);

	/**
	 * Sets id of database schemas to be deployed.
	 */
	ConfigurableDeploy setSchemaIds(Collection<Long> schemaIds);
	
	/**
	 * Sets context path where application (if it is a Java web application) and its assets are deployed (relative to)
	 */
	ConfigurableDeploy setContextPath(String ctxPath);

	/**
	 * Sets virtual host name.
	 */
	ConfigurableDeploy setVirtualHostName(String virtualHostName);
	
	/**
	 * Sets server directory name to override original name of directory where static content will be deployed.
	 */
	ConfigurableDeploy setFileServerDeploymentPath(String path);

	/**
	 * Set the name of a single file that would be deployed instead of all of the files inside the archive.
	 */
	ConfigurableDeploy setDestinationFileName(String destFileName);
}
