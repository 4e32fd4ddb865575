/*
 * Deploys an archive at a context path through a fresh DeployHelper. WebSphere's ExtClassLoader is
 * the thread context loader during the call, and the previous loader is restored afterwards.
 */
package com.talnolio.liverebel.websphere.deploy;

import com.ibm.ws.bootstrap.ExtClassLoader;

import java.io.File;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.ServerDeployer;

public class WebsphereServerDeployer implements ServerDeployer {
	private static final Logger log = LoggerFactory.getInstance().prefix("Websphere-Deploy: ");
	
	public boolean isDeploySupported() {
		return true;
	}

	/**
	 * Returns null for any path, so no renamed path is offered.
	 */
	public String rename(String path) {
		return null;
	}

	public void deploy(String path, File file, String virtualHostName) throws Throwable {
		log.log("Deploying '" + file + "'...");
		ClassLoader oldCl = Thread.currentThread().getContextClassLoader();
		// Deploy with WebSphere's extension classloader as the context classloader
		Thread.currentThread().setContextClassLoader(ExtClassLoader.getInstance());
		try {
			DeployHelper dh = DeployHelperFactory.getDeployHelper();
			dh.deploy(path, file);
		} finally {
			Thread.currentThread().setContextClassLoader(oldCl);
		}		
		// Logged only when deploy returns normally.
		log.log("Deployed '" + file + "'.");
	}

}
