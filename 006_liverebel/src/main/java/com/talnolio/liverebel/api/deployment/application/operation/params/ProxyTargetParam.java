package com.talnolio.liverebel.api.deployment.application.operation.params;

/**
 * Application server containing Apache http used for proxying.
 * 
 * @param <T> accumulator type.
 */
public interface ProxyTargetParam<T> {
	/**
	 * @param serverId application server containing Apache http
	 * @return the same instance of accumulator
	 */
	T setProxyTargetServerId(String serverId);
}
