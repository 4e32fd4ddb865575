/*
 * Undeploys one named application. It puts WebSphere's ExtClassLoader in place as the thread
 * context loader and gets a fresh DeployHelper from the factory. A finally block restores the
 * previous loader even when undeploy throws.
 */
package com.talnolio.liverebel.websphere.deploy;

import com.ibm.ws.bootstrap.ExtClassLoader;

import org.zeroturnaround.javarebel.ApplicationDeployer;
import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;

public class WebsphereApplicationDeployer implements ApplicationDeployer {

	private static final Logger log = LoggerFactory.getInstance().prefix("Websphere-Undeploy: ");
	
	private final String appName;

	public WebsphereApplicationDeployer(String appName) {
		this.appName = appName;
	}

	public boolean isUndeploySupported() {
		return true;
	}

	public void undeploy() throws Throwable {
		log.log("Undeploying application '" + appName + "'...");
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		// Undeploy with WebSphere's extension classloader as the context classloader
		Thread.currentThread().setContextClassLoader(ExtClassLoader.getInstance());
		try {
			DeployHelper dh = DeployHelperFactory.getDeployHelper();
			dh.undeploy(appName);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}
		// Logged only when undeploy returns normally; failures propagate after the loader is
		// restored.
		log.log("Undeployed application '" + appName +"'.");
	}

}
