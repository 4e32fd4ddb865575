/*
 * Serves configuration values and snapshots, and registers listeners that get called on
 * configuration updates. getProperty may throw PropertyNotDeclaredException, while
 * getPropertyUndeclared has no checked exception.
 */
package com.talnolio.liverebel.managedconf.client.spi;

import com.talnolio.liverebel.managedconf.client.LrConfigSnapshot;
import com.talnolio.liverebel.managedconf.client.PropertyNotDeclaredException;
import com.talnolio.liverebel.managedconf.client.listener.ConfigurationUpdateListener;

public interface ConfigurationResolver extends DeclaredRuntimePropertiesSource {

	LrConfigSnapshot getConfigSnapshot();
	
    String getProperty(String propName) throws PropertyNotDeclaredException;
    String getPropertyUndeclared(String propName);

    void registerConfUpdateListener(ConfigurationUpdateListener listener);
    void unRegisterConfUpdateListener(ConfigurationUpdateListener listener);
	
}
