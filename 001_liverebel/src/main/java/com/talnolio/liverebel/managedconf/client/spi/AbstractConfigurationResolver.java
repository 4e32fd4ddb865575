/*
 * Holds the current configuration snapshot, answers property lookups from it, and on
 * configurationUpdated builds a new snapshot through the subclass and hands it to each registered
 * listener. Listeners are grouped by their handler's webapp class loader. listenersByClassloader
 * maps each loader to a ListenerEntry, and the entry keeps the real listener list in that loader's
 * ClassLoaderStore under a fixed key. Declared runtime property names are read per context class
 * loader from declaredRuntimeProperties.txt, parsed by the subclass, and cached until
 * clearDeclaredRuntimeProps removes them.
 */
package com.talnolio.liverebel.managedconf.client.spi;

import com.talnolio.liverebel.managedconf.client.LrConfigSnapshot;
import com.talnolio.liverebel.managedconf.client.PropertyNotDeclaredException;
import com.talnolio.liverebel.managedconf.client.listener.ConfigurationUpdateListener;
import com.talnolio.liverebel.util.ClassLoaderStore;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractConfigurationResolver implements ConfigurationResolver {
	
    /**
     * Replaced as a whole on each update, and volatile so lookups see the latest complete snapshot
     * without taking a lock.
     */
    protected volatile LrConfigSnapshot lrConfigSnapshot;

    /**
     * Weak keys let a webapp's loader be collected once nothing else holds it, since ListenerEntry
     * keeps only a WeakReference to it. Compound access locks on this map.
     */
    protected final Map<ClassLoader, ListenerEntry> listenersByClassloader = new WeakHashMap<ClassLoader, ListenerEntry>();

    private static final String COMMENT_LINE_MARKER = "#";

    /**
     * createLrConfigSnapshot runs here, before the subclass's own field initializers, so an
     * implementation cannot rely on subclass instance fields being set yet.
     */
    public AbstractConfigurationResolver() {
    	lrConfigSnapshot = createLrConfigSnapshot();
	}

	@Override
    public String getProperty(String propName) throws PropertyNotDeclaredException {
        return lrConfigSnapshot.getProperty(propName);
    }

    @Override
    public String getPropertyUndeclared(String propName) {
        return lrConfigSnapshot.getPropertyUndeclared(propName);
    }

    @Override
    public LrConfigSnapshot getConfigSnapshot() {
        return lrConfigSnapshot;
    }

    @Override
    public void registerConfUpdateListener(ConfigurationUpdateListener listener) {
        // The list is a CopyOnWriteArrayList shared through ClassLoaderStore, so add changes it in
        // place. Registering the same listener twice stores it twice, and it is then notified
        // twice.
        List<ConfigurationUpdateListener> listeners = getListenersOfSameClassloader(listener);
        listeners.add(listener);
    }

    @Override
    public void unRegisterConfUpdateListener(ConfigurationUpdateListener listener) {
        // Removes only the first occurrence. Unregistering a listener that was never registered
        // still creates an empty entry for its loader.
        getListenersOfSameClassloader(listener).remove(listener);
    }

    /**
     * Finds or creates the entry for the listener's webapp loader under the map lock, then returns
     * that loader's shared listener list.
     */
    private List<ConfigurationUpdateListener> getListenersOfSameClassloader(ConfigurationUpdateListener listener) {
        ClassLoader webappClassloader = listener.getHandler().getWebappClassloader();
        synchronized (listenersByClassloader) {
            ListenerEntry listenerEntry = listenersByClassloader.get(webappClassloader);
            // The WeakHashMap is not synchronized, so this check-then-put runs under the map's
            // lock.
            if (listenerEntry == null) {
                listenerEntry = new ListenerEntry(webappClassloader);
                listenersByClassloader.put(webappClassloader, listenerEntry);
            }
            return listenerEntry.getOrCreateListeners();
        }
    }

    /**
     * The snapshot is replaced first, so listeners and concurrent getProperty calls see the new
     * values.
     */
    public void configurationUpdated() {
    	lrConfigSnapshot = createLrConfigSnapshot();
        List<ListenerEntry> entries;
        synchronized (listenersByClassloader) {
            // The entries are copied under the lock, and callbacks run without holding it, so a
            // listener may register or unregister during a callback without blocking on the map.
            entries = new ArrayList<ListenerEntry>(listenersByClassloader.values());
        }
        for (ListenerEntry aListenerEntry : entries) {
            for (ConfigurationUpdateListener listener : aListenerEntry.getOrCreateListeners()) {
                try {
                    listener.handleConfigurationUpdate(lrConfigSnapshot);
                } catch (Exception e) {
                    // An exception from one listener is logged through the subclass and does not
                    // stop the notification of the rest.
                    logListenerException(listener, e);
                }
            }
        }
    }

    /**
     * Cache keyed weakly by context class loader. Only a file that was found and parsed is cached,
     * so a missing file is looked up again on every call.
     */
    protected final Map<ClassLoader, Set<String>> DECLARED_RUNTIME_PROPS_BY_APPLICATION
            = new WeakHashMap<ClassLoader, Set<String>>();

    @Override
    public Set<String> loadDeclaredRuntimeProps() {
        // The calling thread's context loader decides which application's declaration file is
        // read.
        ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
        synchronized (DECLARED_RUNTIME_PROPS_BY_APPLICATION) {
            Set<String> declaredPropsOfApplication = DECLARED_RUNTIME_PROPS_BY_APPLICATION.get(contextClassLoader);
            if (declaredPropsOfApplication != null) {
                return declaredPropsOfApplication;
            }
            InputStream is = contextClassLoader.getResourceAsStream("declaredRuntimeProperties.txt");
            if (is == null) {
                return Collections.emptySet();
            } else {
                try {
                    declaredPropsOfApplication = parseDeclaredProps(is);
                    DECLARED_RUNTIME_PROPS_BY_APPLICATION.put(contextClassLoader, declaredPropsOfApplication);
                    return declaredPropsOfApplication;
                } finally {
                    try {
                        is.close();
                    } catch (IOException ioe) {
                        // nothing to do
                    }
                }
            }
        }
    }

    /**
     * A null argument drops every cached set. Otherwise only that loader's set is dropped, so its
     * file is reread on the next load.
     */
    public void clearDeclaredRuntimeProps(ClassLoader classLoader) {
        synchronized (DECLARED_RUNTIME_PROPS_BY_APPLICATION) {
            if (classLoader != null) {
                DECLARED_RUNTIME_PROPS_BY_APPLICATION.remove(classLoader);
            } else {
                DECLARED_RUNTIME_PROPS_BY_APPLICATION.clear();
            }

        }
    }
    
    protected abstract Set<String> parseDeclaredProps(InputStream is);

    /**
     * Trims each line and drops those starting with "#". It keeps order and collapses duplicates.
     * For example, lines " a.b ", "#x", "a.b" and "" give {"a.b", ""}, because a blank line is
     * kept as an empty name.
     */
    protected static Set<String> parseDeclaredPropsFileLines(List<String> declaredPropsFileLines) {
        Set<String> declaredRuntimeProps = new LinkedHashSet<String>();
        for (String line : declaredPropsFileLines) {
            String trimmedLine = line.trim();
            if (!trimmedLine.startsWith(COMMENT_LINE_MARKER)) {
                declaredRuntimeProps.add(trimmedLine);
            }
        }
        return declaredRuntimeProps;
    }
    
    protected abstract LrConfigSnapshot createLrConfigSnapshot();
	protected abstract void logListenerException(ConfigurationUpdateListener listener, Exception e); 

	
	/**
	 * Links one webapp loader to its listener list without holding the loader strongly.
	 */
	static class ListenerEntry {

	    private final WeakReference<ClassLoader> key;
	    private static final String LISTENERS_KEY = "lrRuntimeListeners";

	    ListenerEntry(ClassLoader cl) {
	        key = new WeakReference<ClassLoader>(cl);
	    }

	    @SuppressWarnings({ "unchecked" })
	    public List<ConfigurationUpdateListener> getOrCreateListeners() {
	        final ClassLoader cl = getClassLoader();
	        List<ConfigurationUpdateListener> listeners =
	                (List<ConfigurationUpdateListener>) ClassLoaderStore.get(cl, LISTENERS_KEY);

	        if (listeners == null) {
	            listeners = new CopyOnWriteArrayList<ConfigurationUpdateListener>();
	            ClassLoaderStore.put(cl, LISTENERS_KEY, listeners);
	        }
	        return listeners;
	    }

	    private ClassLoader getClassLoader() {
	        return key.get();
	    }
	}

}
