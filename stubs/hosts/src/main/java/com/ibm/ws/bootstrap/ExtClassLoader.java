/* Stand-in for WebSphere Application Server (com.ibm.*): only what the WebSphere deploy plugin (021) uses or patches. */
package com.ibm.ws.bootstrap;

/** The server's extension class loader: the loader of the server's own classes. */
public class ExtClassLoader extends ClassLoader {
  private static final ExtClassLoader INSTANCE = new ExtClassLoader();

  private ExtClassLoader() {
    super(ExtClassLoader.class.getClassLoader());
  }

  public static ClassLoader getInstance() {
    return INSTANCE;
  }
}
