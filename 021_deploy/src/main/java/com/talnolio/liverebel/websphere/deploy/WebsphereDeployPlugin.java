/*
 * Plugin that hooks WebSphere classes to support deployment. preinit registers an integration
 * processor for each target WebSphere class, with one processor shared by two alternative web
 * container class names. checkDependencies lets the plugin apply only when the scripting
 * AdminAppClient class resource can be found.
 */
package com.talnolio.liverebel.websphere.deploy;

import com.talnolio.liverebel.websphere.deploy.cbp.AdminAppClientCBP;
import com.talnolio.liverebel.websphere.deploy.cbp.AdminClientFactoryCBP;
import com.talnolio.liverebel.websphere.deploy.cbp.DeployedApplicationImplCBP;
import com.talnolio.liverebel.websphere.deploy.cbp.DeployedModuleImplCBP;
import com.talnolio.liverebel.websphere.deploy.cbp.WSWebContainerCBP;

import org.zeroturnaround.javarebel.ClassResourceSource;
import org.zeroturnaround.javarebel.Integration;
import org.zeroturnaround.javarebel.IntegrationFactory;
import org.zeroturnaround.javarebel.Plugin;

public class WebsphereDeployPlugin implements Plugin {

	public void preinit() {
		Integration integration = IntegrationFactory.getInstance();
        integration.addIntegrationProcessor("com.ibm.ws.scripting.AdminAppClient", new AdminAppClientCBP());
        integration.addIntegrationProcessor("com.ibm.websphere.management.AdminClientFactory", new AdminClientFactoryCBP());
        // Both names get the same processor, so whichever of the two web container classes the
        // server provides is covered.
        integration.addIntegrationProcessor(new String[]{"com.ibm.ws.webcontainer.WSWebContainer", "com.ibm.ws.wswebcontainer.WebContainer"}, new WSWebContainerCBP());
        integration.addIntegrationProcessor("com.ibm.ws.runtime.component.DeployedApplicationImpl", new DeployedApplicationImplCBP());
        integration.addIntegrationProcessor("com.ibm.ws.runtime.component.DeployedModuleImpl", new DeployedModuleImplCBP());
	}

	public boolean checkDependencies(ClassLoader classloader, ClassResourceSource crs) {
		// The check looks only for AdminAppClient; the other hooked classes are not tested here.
		return crs.getClassResource("com.ibm.ws.scripting.AdminAppClient") != null;
	}

	public String getId() {
		return "websphere_deploy_plugin";
	}

	public String getName() {
		return "Websphere Deployment Plugin";
	}

	public String getDescription() {
		return "Supports deploying new applications and undeploying existing applications on Websphere.";
	}

	/**
	 * Author, website and version info are all left null.
	 */
	public String getAuthor() {
		return null;
	}

	public String getWebsite() {
		return null;
	}

	public String getSupportedVersions() {
		return null;
	}

	public String getTestedVersions() {
		return null;
	}

}
