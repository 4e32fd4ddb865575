/*
 * Drives WebSphere's scripting admin clients in-process to install, start and uninstall
 * applications. The constructor creates a control, config and app client that all share one
 * DeployShell. deploy and undeploy then use those clients and save the configuration after each
 * install or uninstall. Each admin step runs inside SecurityContext.runAsSystem.
 */
package com.talnolio.liverebel.websphere.deploy;

import com.ibm.websphere.management.application.AppManagement;
import com.ibm.websphere.management.application.AppManagementFactory;
import com.ibm.ws.scripting.AdminAppClient;
import com.ibm.ws.scripting.AdminConfigClient;
import com.ibm.ws.scripting.AdminControlClient;
import com.ibm.ws.security.core.SecurityContext;

import java.io.File;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Hashtable;
import java.util.Properties;

public class DeployHelperImpl implements DeployHelper {

	private final AdminControlClient control;
	private final AdminAppClient client;
	private final AdminConfigClient config;

	public DeployHelperImpl() throws Exception {
		final DeployShell shell = new DeployShell();

		final Properties props = new Properties();
		props.put("type", "NULL"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("host", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		props.put("port", "8880"); //$NON-NLS-1$ //$NON-NLS-2$

		try {
			// The clients are returned in an array because the anonymous action cannot assign the
			// final fields itself.
			Object[] res = (Object[])SecurityContext.runAsSystem(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
					Object[] res = new Object[3];
					AdminControlClient adminControlClient = new AdminControlClient(shell, props);
					res[0] = adminControlClient;
					res[1] = new AdminConfigClient(shell);
					res[2] = new AdminAppClient(shell);
					return res;
				}
			});
			control = (AdminControlClient)res[0];
			config = (AdminConfigClient)res[1];
			client = (AdminAppClient)res[2];
		} catch (PrivilegedActionException e) {
			throw new RuntimeException("Failed to initialize websphere deployer", e);
		}
	}

	public void undeploy(final String appname) throws Throwable {
		try {
			SecurityContext.runAsSystem(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
                    client.uninstall(appname);
                    config.save();
					return null;
				}
			});
		} catch (PrivilegedActionException e) {
			// Only PrivilegedActionException is caught; it is rethrown unchecked with the
			// application name added.
			throw new RuntimeException("failed to undeploy "+appname, e);
		}
	}

	public void deploy(final String path, final File file) throws Throwable {
		// Strips slashes and special characters to form the application name, e.g. path /shop
		// gives shop; a path of just / strips to an empty string, which becomes root.
		String appName = path.replaceAll("[\\\\/,#$@:;\"*?<>|=+&%'\\[\\]]", ""); //$NON-NLS-1$ //$NON-NLS-2$
		if ("".equals(appName) || "/".equals(appName)) { //$NON-NLS-1$ //$NON-NLS-2$
			appName = "root"; //$NON-NLS-1$
		}
		final String name = appName;
		// Cell, node and process name come from the control client and pin the install to this
		// server.
		final String cellName = control.getCell();
		final String nodeName = control.getNode();
		final String serverName = control.getProcessName();

		try {
			SecurityContext.runAsSystem(new PrivilegedExceptionAction() {
				public Object run() throws Exception {
                    // With path /shop the options read -appname shop -contextroot /shop
                    // -usedefaultbindings -cell C -node N -server S; the application is started by
                    // name only after the configuration is saved.
                    client.install(file.getAbsolutePath(), "-appname " + name + " -contextroot " + path + " -usedefaultbindings -cell " + cellName + " -node " + nodeName + " -server " + serverName);
                    config.save();

                    AppManagement m = AppManagementFactory.createLocalAppManagementImpl();
                    m.startApplication(name, new Hashtable(), null);
					return null;
				}
			});
		} catch (PrivilegedActionException e) {
			throw new RuntimeException("Failed to deploy " + name, e);
		}	        
	}
}
