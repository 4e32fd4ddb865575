/*
 * Contract for installing an archive at a path and uninstalling applications by name.
 */
package com.talnolio.liverebel.websphere.deploy;

import java.io.File;

public interface DeployHelper {
	public void undeploy(String appname) throws Throwable;
	public void deploy(String path, File file) throws Throwable;
}
