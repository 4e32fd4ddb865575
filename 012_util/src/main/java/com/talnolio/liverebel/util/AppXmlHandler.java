/*
 * Callbacks that receive the display name, description and each module entry read from an
 * application descriptor.
 */
package com.talnolio.liverebel.util;

public interface AppXmlHandler {

    void displayName(String name);

    void description(String description);

    void java(String path);

    void ejb(String path);

    void web(String path, String contextRoot);
}
