package com.ericsson.rovi.epg;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * class WeakObjectPool
 * This class is used to represent a pool of Weak objects.
 * 
 *
 */

public class WeakObjectPool {
	@SuppressWarnings("rawtypes")
	private Map map;
	private static WeakObjectPool pool = null;
	
	@SuppressWarnings("rawtypes")
	private WeakObjectPool() {
		// Keys are held weakly and the values are WeakReferences, so a pooled object can be
		// collected once nothing else refers to it.
		map = new WeakHashMap();
	}

	// lazily creates the singleton instance
	public static WeakObjectPool getInstance() {
		if (pool == null) {
			pool = new WeakObjectPool();
		}
		return pool;
	}

	@SuppressWarnings("unchecked")
	public Object replace(Object object) {
		Object result;
		// Lookup is by equals. An equal object already pooled is returned. Otherwise the argument
		// is stored and returned, and it also replaces an entry whose referent was collected.
		WeakReference reference = (WeakReference) map.get(object);
		if (reference != null) {
			result = reference.get();
			if (result != null) {
				return result;
			}
		}
		map.put(object, new WeakReference(object));
		return object;
	}

}
