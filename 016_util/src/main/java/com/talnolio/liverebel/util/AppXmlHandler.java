/*
 * Callbacks receiving the display name, description and module paths read from application.xml.
 */
package com.talnolio.liverebel.util;

public interface AppXmlHandler {

  void displayName(String displayName);

  void description(String description);

  void ejb(String path);

  void java(String path);

  void web(String path, String contextRoot);

}
