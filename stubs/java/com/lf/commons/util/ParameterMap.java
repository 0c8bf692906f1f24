/*
 * Stand-in for the framework type com.lf.commons.util.ParameterMap, which is not available here.
 * A map that keeps its keys in insertion order, with the Hashtable-like and list-like accessors the program uses.
 * Keys and values are of any type; the key views are typed as the callers read them (String keys where they are
 * text), which erasure allows.
 */
package com.lf.commons.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ParameterMap {

	private final Map<Object, Object> map;

	public ParameterMap() {
		this(0);
	}

	public ParameterMap(int initialCapacity) {
		map = new LinkedHashMap<>(Math.max(initialCapacity, 4));
	}

	public Object put(Object key, Object value) {
		return map.put(key, value);
	}

	public Object get(Object key) {
		return map.get(key);
	}

	public Object remove(Object key) {
		return map.remove(key);
	}

	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	/** Whether value is one of the values. */
	public boolean contains(Object value) {
		return map.containsValue(value);
	}

	public void clear() {
		map.clear();
	}

	public int size() {
		return map.size();
	}

	public boolean isEmpty() {
		return map.isEmpty();
	}

	/** The keys in insertion order, to enumerate or to iterate. */
	public Keys keys() {
		return new Keys(new ArrayList<>(map.keySet()));
	}

	public Vector<String> getKeys() {
		return new Vector(map.keySet());
	}

	public Set<String> keySet() {
		return new LinkedHashSet(map.keySet());
	}

	public Vector orderedKeys() {
		return new Vector(map.keySet());
	}

	public Vector orderedValues() {
		return new Vector(map.values());
	}

	public Vector getValues() {
		return orderedValues();
	}

	@Override
	public String toString() {
		return map.toString();
	}

	/** A snapshot of the keys that is both an Enumeration and an Iterable. */
	public static class Keys implements Enumeration, Iterable<String> {
		private final ArrayList keys;
		private int next;

		Keys(ArrayList keys) {
			this.keys = keys;
		}

		@Override
		public boolean hasMoreElements() {
			return next < keys.size();
		}

		@Override
		public Object nextElement() {
			return keys.get(next++);
		}

		@Override
		public Iterator<String> iterator() {
			return keys.iterator();
		}
	}
}
