/*
 * Provides the set of property names to observe.
 */
package com.talnolio.liverebel.managedconf.client.spi;

import java.util.Set;

public interface PropertiesToObserveProvider {
	
	Set<String> getPropertiesToObserve();

}
