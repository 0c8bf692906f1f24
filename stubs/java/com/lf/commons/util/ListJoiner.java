/*
 * Stand-in for the framework type com.lf.commons.util.ListJoiner, which is not available here.
 * Collects texts and joins them with a separator (toString), each optionally wrapped in a prefix and suffix,
 * e.g. for SQL IN lists. The program uses the same thing under eight more names, which extend this class.
 */
package com.lf.commons.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListJoiner {

	private final String separator;
	private final List<String> items = new ArrayList<>();

	public ListJoiner(String separator) {
		this.separator = separator;
	}

	/** items: an array, a Collection or a single value. */
	public ListJoiner(String separator, Object items) {
		this(separator, items, "", "");
	}

	public ListJoiner(String separator, Object items, String prefix, String suffix) {
		this(separator);
		addAll(items, prefix, suffix);
	}

	private void addAll(Object values, String prefix, String suffix) {
		if (values == null)
			return;
		if (values instanceof Collection) {
			for (Object v : (Collection<?>) values)
				items.add(prefix + v + suffix);
		} else if (values.getClass().isArray()) {
			for (int i = 0, n = Array.getLength(values); i < n; i++)
				items.add(prefix + Array.get(values, i) + suffix);
		} else {
			items.add(prefix + values + suffix);
		}
	}

	public ListJoiner add(String item) {
		items.add(item);
		return this;
	}

	public ListJoiner append(String item) {
		return add(item);
	}

	/** Adds all values, each wrapped in prefix and suffix if wrap is set. */
	public ListJoiner appendAll(Collection<?> values, boolean wrap, String prefix, String suffix) {
		addAll(values, wrap ? prefix : "", wrap ? suffix : "");
		return this;
	}

	@Override
	public String toString() {
		return String.join(separator, items);
	}
}
