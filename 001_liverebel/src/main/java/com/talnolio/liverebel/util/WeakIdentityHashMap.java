package com.talnolio.liverebel.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A map whose keys are held weakly and compared by identity (==), so an entry goes away once its
 * key is collected and equal-but-distinct keys never share one.
 */
public class WeakIdentityHashMap<K, V> extends AbstractMap<K, V> {

	private final Map<IdentityKey<K>, V> map = new HashMap<IdentityKey<K>, V>();
	private final ReferenceQueue<K> queue = new ReferenceQueue<K>();

	@Override
	public V get(Object key) {
		expunge();
		return map.get(new IdentityKey<Object>(key, null));
	}

	@Override
	public V put(K key, V value) {
		expunge();
		return map.put(new IdentityKey<K>(key, queue), value);
	}

	@Override
	public V remove(Object key) {
		expunge();
		return map.remove(new IdentityKey<Object>(key, null));
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		expunge();
		// a copy of the live entries; a list, since equal keys are distinct here
		final List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>();
		for (Map.Entry<IdentityKey<K>, V> e : map.entrySet()) {
			K key = e.getKey().get();
			if (key != null) {
				entries.add(new SimpleEntry<K, V>(key, e.getValue()));
			}
		}
		return new AbstractSet<Map.Entry<K, V>>() {
			public Iterator<Map.Entry<K, V>> iterator() {
				final Iterator<Map.Entry<K, V>> it = entries.iterator();
				return new Iterator<Map.Entry<K, V>>() {
					private Map.Entry<K, V> last;

					public boolean hasNext() {
						return it.hasNext();
					}

					public Map.Entry<K, V> next() {
						last = it.next();
						return last;
					}

					public void remove() {
						it.remove();
						map.remove(new IdentityKey<Object>(last.getKey(), null));
					}
				};
			}

			public int size() {
				return entries.size();
			}
		};
	}

	private void expunge() {
		Object ref;
		while ((ref = queue.poll()) != null) {
			map.remove(ref);
		}
	}

	private static class IdentityKey<T> extends WeakReference<T> {
		private final int hash;

		IdentityKey(T key, ReferenceQueue<? super T> queue) {
			super(key, queue);
			hash = System.identityHashCode(key);
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) {
				return true;
			}
			// a cleared key equals only itself, so expunge removes exactly its own entry
			Object key = get();
			return key != null && o instanceof IdentityKey && ((IdentityKey<?>) o).get() == key;
		}
	}
}
