/*
 * Builds a DeployHelper whose implementation, shell and WebSphere scripting classes are defined by
 * a private child-first Loader. Everything else, including the DeployHelper interface, comes from
 * this class's own loader. getDeployHelper makes a new Loader on every call, so those classes are
 * defined afresh each time. The returned object can still be cast and used through the interface
 * because the interface itself is shared with the caller.
 */
package com.talnolio.liverebel.websphere.deploy;

import java.net.URL;

import org.zeroturnaround.javarebel.Logger;
import org.zeroturnaround.javarebel.LoggerFactory;
import org.zeroturnaround.javarebel.integration.util.ResourceUtil;

/**
 * Creates the DeployHelper in a separate classloader that defines the scripting
 * and deployment classes itself and delegates everything else to its parent.
 */
public class DeployHelperFactory {
	private static final Logger log = LoggerFactory.getInstance().prefix("Websphere-DeployHelper: ");

	private static final String IMPL_CLASS_NAME = "com.talnolio.liverebel.websphere.deploy.DeployHelperImpl";
	private static final String SHELL_CLASS_NAME = "com.talnolio.liverebel.websphere.deploy.DeployShell";

	private static final String SCRIPTING_PACKAGE = "com.ibm.ws.scripting";
	
	
	public static DeployHelper getDeployHelper() throws Exception {
		try {
			// Prefixes match by startsWith, so nested classes such as DeployHelperImpl$1 are also
			// defined here.
			Loader deployLoader = new Loader(DeployHelperFactory.class.getClassLoader(),
                    new String[] {SCRIPTING_PACKAGE, IMPL_CLASS_NAME, SHELL_CLASS_NAME});
			Class implClass = Class.forName(IMPL_CLASS_NAME, true, deployLoader);
			return (DeployHelper) implClass.newInstance();
		} catch (Exception e) {
			log.log("Failed to create DeployHelper.");
			log.error(e);
			throw e;
		}

	}

	public static boolean isDeployLoader(ClassLoader cl) {
		return (cl instanceof Loader);
	}

    /** Basically acts as the parent classloader, but loads some special classes separately for deployment stuff.*/
	static class Loader extends ClassLoader {

		final String[] prefixes;

		Loader(ClassLoader parent, String[] prefixes) {
			super(parent);
			this.prefixes = prefixes;
		}

		@Override
		protected Class findClass(String name) throws ClassNotFoundException {
			// The bytes are found through getResource, which this class does not override, so they
			// come from the parent chain's resources but are then defined under this loader.
			URL url = getResource(name.replace('.', '/') + ".class"); //$NON-NLS-1$ //$NON-NLS-2$
            if (url == null) throw new ClassNotFoundException(name);
            byte[] bytes = ResourceUtil.asResource(url).getBytes();
            return defineClass(name, bytes, 0, bytes.length);
		}

		/**
		 * Synchronized so two threads cannot both miss findLoadedClass and define the same name
		 * twice, which would fail.
		 */
		@Override
		protected synchronized Class loadClass(String name, boolean resolve)
				throws ClassNotFoundException {
			// Matching names are tried here first; only a ClassNotFoundException falls through to
			// normal parent delegation below.
			if (startsWithPrefix(name)) {
				try {
					Class result = findLoadedClass(name);
					if (result == null) {
						result = findClass(name);
					}
					if (resolve) {
						resolveClass(result);
					}
					return result;
				} catch (ClassNotFoundException e) {
					// Not found here, fall back to the parent
				}
			}
			return super.loadClass(name, resolve);
		}

		private boolean startsWithPrefix(String name) {
			for (int i = 0; i < prefixes.length; i++) {
				if (name.startsWith(prefixes[i]))
					return true;
			}
			return false;
		}
	}
}
