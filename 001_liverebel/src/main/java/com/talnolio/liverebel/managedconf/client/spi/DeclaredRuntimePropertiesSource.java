/*
 * Provides the set of declared runtime property names.
 */
package com.talnolio.liverebel.managedconf.client.spi;

import java.util.Set;

public interface DeclaredRuntimePropertiesSource {
	
	Set<String> loadDeclaredRuntimeProps();

}
