package com.talnolio.liverebel.managedconf.client;

/**
 * Thrown when a runtime property is read that the calling application has not declared.
 */
public class PropertyNotDeclaredException extends Exception {

  private static final long serialVersionUID = 1L;

  public PropertyNotDeclaredException(String propName) {
    super("Property '" + propName + "' is not declared in declaredRuntimeProperties.txt");
  }
}
