package com.talnolio.liverebel.api.deployment.application.operation.params;

/**
 * Where and under which names an application is deployed.
 */
public interface DeployParams<T> {
	T setContextPath(String path);

	T setVirtualHostName(String name);

	T setFileServerDeploymentPath(String path);

	T setDestFileName(String destFileName);
}
