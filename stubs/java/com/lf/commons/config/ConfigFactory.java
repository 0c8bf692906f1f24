/*
 * Stand-in for the framework type com.lf.commons.config.ConfigFactory, which is not available here.
 * Holds the type handlers every configuration knows: text, numbers, flags, arrays, nested
 * configurations, locales and serializable objects.
 */
package com.lf.commons.config;

import com.lf.commons.i18n.AppLocale;
import com.lf.commons.i18n.UserLocale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;

public class ConfigFactory {

	private static final Map<Class, TypeHandler> HANDLERS = new LinkedHashMap<>();

	static {
		add(String.class, v -> (String) v, s -> s);
		add(Integer.class, String::valueOf, Integer::valueOf);
		add(Long.class, String::valueOf, Long::valueOf);
		add(Short.class, String::valueOf, Short::valueOf);
		add(Double.class, String::valueOf, Double::valueOf);
		add(Float.class, String::valueOf, Float::valueOf);
		add(Boolean.class, String::valueOf, ConfigFactory::parseBoolean);
		add(Character.class, String::valueOf, s -> {
			if (s.length() != 1) throw new IllegalArgumentException("Not a character: " + s);
			return s.charAt(0);
		});
		add(byte[].class, v -> Base64.getEncoder().encodeToString((byte[]) v), s -> Base64.getDecoder().decode(s));
		add(char[].class, v -> new String((char[]) v), String::toCharArray);
		add(String[].class, v -> joinList((String[]) v), s -> splitList(s).toArray(new String[0]));
		add(int[].class, v -> {
			int[] a = (int[]) v;
			String[] s = new String[a.length];
			for (int i = 0; i < a.length; i++) s[i] = String.valueOf(a[i]);
			return String.join(",", s);
		}, s -> {
			if (s.isEmpty()) return new int[0];
			String[] p = s.split(",");
			int[] a = new int[p.length];
			for (int i = 0; i < p.length; i++) a[i] = Integer.parseInt(p[i].trim());
			return a;
		});
		add(Date.class, v -> String.valueOf(((Date) v).getTime()), s -> new Date(Long.parseLong(s)));
		add(Level.class, v -> ((Level) v).getName(), Level::parse);
		add(AppLocale.class, String::valueOf, AppLocale::fromString);
		add(UserLocale.class, String::valueOf, UserLocale::parse);
		add(Configuration.class, v -> Base64.getEncoder().encodeToString(((Configuration) v).toBytes()),
				s -> Configuration.fromBytes(Base64.getDecoder().decode(s)));
	}

	private ConfigFactory() {
	}

	private static void add(Class type, Function<Object, String> out, Function<String, Object> in) {
		HANDLERS.put(type, new SimpleHandler(type, out, in));
	}

	/**
	 * The handler for values of the given class; classes without a handler of their own are
	 * written with Java serialization if they are serializable.
	 */
	public static TypeHandler createTypeHandler(Class type) {
		TypeHandler handler = HANDLERS.get(type);
		if (handler != null) {
			return handler;
		}
		if (type != null && Serializable.class.isAssignableFrom(type)) {
			return new SerializedHandler(type);
		}
		throw new IllegalArgumentException("No type handler for " + type);
	}

	/**
	 * The handler for a type name as written in a configuration file, or null. Serializable
	 * classes without a handler of their own are included only if asked for.
	 */
	static TypeHandler findTypeHandler(String typeName, boolean serialized) {
		for (TypeHandler handler : HANDLERS.values()) {
			if (handler.getType().equals(typeName)) {
				return handler;
			}
		}
		if (!serialized) {
			return null;
		}
		try {
			return createTypeHandler(Class.forName(typeName));
		} catch (Exception | LinkageError e) {
			return null;
		}
	}

	private static Boolean parseBoolean(String s) {
		if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
		if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
		throw new IllegalArgumentException("Not a boolean: " + s);
	}

	/** Joins list elements with commas; commas and backslashes inside elements are escaped. */
	static String joinList(String[] values) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) b.append(',');
			String v = values[i];
			if (v == null) {
				b.append("\\0");
				continue;
			}
			for (char c : v.toCharArray()) {
				if (c == ',' || c == '\\') b.append('\\');
				b.append(c);
			}
		}
		return values.length == 0 ? "" : "[" + b + "]";
	}

	static List<String> splitList(String s) {
		List<String> list = new ArrayList<>();
		if (s.isEmpty()) return list;
		if (!s.startsWith("[") || !s.endsWith("]")) throw new IllegalArgumentException("Not a list: " + s);
		StringBuilder b = new StringBuilder();
		boolean isNull = false;
		for (int i = 1; i < s.length() - 1; i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() - 1) {
				char n = s.charAt(++i);
				if (n == '0') isNull = true; else b.append(n);
			} else if (c == ',') {
				list.add(isNull ? null : b.toString());
				b.setLength(0);
				isNull = false;
			} else {
				b.append(c);
			}
		}
		list.add(isNull ? null : b.toString());
		return list;
	}

	private static class SimpleHandler implements TypeHandler {
		private final Class type;
		private final Function<Object, String> out;
		private final Function<String, Object> in;

		SimpleHandler(Class type, Function<Object, String> out, Function<String, Object> in) {
			this.type = type;
			this.out = out;
			this.in = in;
		}

		public String getType() {
			return type.getName();
		}

		public Class getClassType() {
			return type;
		}

		public String serialize(Object value) {
			return out.apply(value);
		}

		public Object deserialize(String serializedValue) {
			return serializedValue == null ? null : in.apply(serializedValue);
		}
	}

	private static class SerializedHandler implements TypeHandler {
		private final Class type;

		SerializedHandler(Class type) {
			this.type = type;
		}

		public String getType() {
			return type.getName();
		}

		public Class getClassType() {
			return type;
		}

		public String serialize(Object value) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
					out.writeObject(value);
				}
				return Base64.getEncoder().encodeToString(bytes.toByteArray());
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot serialize " + type.getName(), e);
			}
		}

		public Object deserialize(String serializedValue) {
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(serializedValue)))) {
				Object value = in.readObject();
				if (!type.isInstance(value)) throw new IllegalArgumentException("Not a " + type.getName());
				return value;
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot deserialize " + type.getName(), e);
			}
		}
	}
}
