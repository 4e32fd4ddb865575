package com.talnolio.liverebel.managedconf.client;

import com.talnolio.liverebel.managedconf.client.spi.DeclaredRuntimePropertiesSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One state of the managed configuration: property values, read through the names the calling
 * application declares.
 */
public class LrConfigSnapshot {

  private final Map<String, String> properties;
  private final DeclaredRuntimePropertiesSource declaredProps;

  public LrConfigSnapshot(Map<String, String> properties, DeclaredRuntimePropertiesSource declaredProps) {
    this.properties = Collections.unmodifiableMap(new HashMap<String, String>(properties));
    this.declaredProps = declaredProps;
  }

  /**
   * @throws PropertyNotDeclaredException when the calling application has not declared the name
   */
  public String getProperty(String propName) throws PropertyNotDeclaredException {
    if (!declaredProps.loadDeclaredRuntimeProps().contains(propName)) {
      throw new PropertyNotDeclaredException(propName);
    }
    return properties.get(propName);
  }

  public String getPropertyUndeclared(String propName) {
    return properties.get(propName);
  }

  @Override
  public String toString() {
    return "LrConfigSnapshot" + properties.keySet();
  }
}
