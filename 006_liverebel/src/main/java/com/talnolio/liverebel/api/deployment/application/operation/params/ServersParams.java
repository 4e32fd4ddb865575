/*
 * Selects servers by name, by id, all at once, or by group name; each varargs form needs at least
 * one value through its leading parameter, and each method returns T for chaining.
 */
package com.talnolio.liverebel.api.deployment.application.operation.params;

import java.util.Collection;

/**
 * Which servers an operation runs on.
 */
public interface ServersParams<T> {
	T selectServersByName(String name, String... names);

	T selectServersByName(Collection<String> names);

	T selectServersById(Long id, Long... ids);

	T selectServersById(Collection<Long> ids);

	T selectAllServers();

	T selectServerGroupsByName(String group, String... groups);

	T selectServerGroupsByName(Collection<String> serverGroups);
}
