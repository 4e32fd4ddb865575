/*
 * Attaches a key/value map to a ClassLoader. get(cl) finds or creates one store per loader,
 * matched by identity, and records it in a weakly keyed registry of weak references. It then binds
 * the store by putting it into a map field of the loader itself, reached by reflection, so that
 * the loader strongly reaches its store while the registry keeps neither alive. The static put,
 * get and remove helpers all go through get(cl), so any call creates a store if none exists.
 */
package com.talnolio.liverebel.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A helper class to store additional data into a ClassLoader
 */
public class ClassLoaderStore {

	/**
	 * Identity keys, so loaders that compare equal still get separate stores. Compound operations
	 * lock on this synchronized wrapper, which is also its own mutex.
	 */
	private static final Map<ClassLoader, WeakReference<ClassLoaderStore>> instances = Collections.synchronizedMap(new WeakIdentityHashMap<ClassLoader, WeakReference<ClassLoaderStore>>());
	/**
	 * ConcurrentHashMap rejects null keys and values, so put(key, null) throws
	 * NullPointerException.
	 */
	private final Map<Object,Object> data = new ConcurrentHashMap<Object, Object>();
	
	// the store is bound to the class loader through one of these fields so it lives as long as the loader
	private static final Field package2certsField = getPackage2certsField();
	private static final Field packageSignersField = getPackageSignersField();
	
	/**
	 * A cleared weak reference counts as absent, so a new store is created, bound and registered
	 * again.
	 */
	public static ClassLoaderStore get(ClassLoader cl) {
		synchronized (instances) {
			WeakReference<ClassLoaderStore> ref = instances.get(cl);
			ClassLoaderStore existing = (ref == null ? null : ref.get());
			if (existing == null) {
				existing = new ClassLoaderStore();
				bind(cl, existing);
				instances.put(cl, new WeakReference<ClassLoaderStore>(existing));
			}
			return existing;
		}
	}

	/**
	 * Prefers package2certs and writes into its existing map. Otherwise it creates packageSigners
	 * under the loader's monitor if that map is null. If neither field was found, the store is not
	 * bound. Reflection failures are rethrown unchecked.
	 */
	private static void bind(ClassLoader cl, ClassLoaderStore store) {
		try {
			// store in package2certs
			if(package2certsField != null) {
				@SuppressWarnings("unchecked")
				Map<ClassLoaderStore, Boolean> package2certs = (Map<ClassLoaderStore, Boolean>) package2certsField.get(cl);
				package2certs.put(store, Boolean.TRUE);
			}
			// store in packageSigners
			else if(packageSignersField != null) {
				synchronized (cl) {
					@SuppressWarnings("unchecked")
					Map<ClassLoaderStore, Boolean> packageSigners = (Map<ClassLoaderStore, Boolean>) packageSignersField.get(cl);
					if(packageSigners == null) {
						packageSigners = new Hashtable<ClassLoaderStore, Boolean>();
						packageSignersField.set(cl, packageSigners);
					}
					packageSigners.put(store, Boolean.TRUE);
				}
			}
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	// convenience functions
	
	public static void put(ClassLoader cl, Object key, Object value) {
		get(cl).put(key, value);
	}
	
	public static Object get(ClassLoader cl, Object key) {
		return get(cl).get(key);
	}
	
	public static Object remove(ClassLoader cl, Object key) {
		return get(cl).remove(key);
	}
	
	// instance methods
	
	public void put(Object key, Object value) {
		data.put(key, value);
	}

	public Object get(Object key) {
		return data.get(key);
	}
	
	public Object remove(Object key) {
		return data.remove(key);
	}
	
	// other functions that have access to instances
	
	public static List<ClassLoaderStore> getAllInstaces() {
		List<ClassLoaderStore> result = new ArrayList<ClassLoaderStore>();
		synchronized (instances) {
			for (Iterator<WeakReference<ClassLoaderStore>> i = instances.values().iterator(); i.hasNext();) {
				WeakReference<ClassLoaderStore> ref = i.next();
				ClassLoaderStore store = (ref == null ? null : ref.get());
				if(store != null) {
					result.add(store);
				}
			}
		}
		return result;
	}
	
	/**
	 * Yields null when the field is missing or cannot be made accessible, which steers bind to the
	 * other field.
	 */
	private static Field getPackage2certsField() {
		try {
			Field f = ClassLoader.class.getDeclaredField("package2certs");
			f.setAccessible(true);
			return f;
		} catch (Exception e) {
			return null;
		}
	}
	
	private static Field getPackageSignersField() {
		try {
			Field f = ClassLoader.class.getDeclaredField("packageSigners");
			f.setAccessible(true);
			return f;
		} catch (Exception e) {
			return null;
		}
	}
}
