/*
 * Stand-in for the framework type com.lf.commons.util.ObjectUtils2, which is not available here.
 * Field-by-field equality through reflection, and reflective static calls.
 */
package com.lf.commons.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ObjectUtils2 {

	/** True if both are null, or of the same class with equal (deepEquals) instance fields, inherited included. */
	public static boolean areEqual(Object a, Object b) {
		if (a == b)
			return true;
		if (a == null || b == null || a.getClass() != b.getClass())
			return false;
		try {
			for (Class<?> c = a.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic())
						continue;
					f.setAccessible(true);
					if (!Objects.deepEquals(f.get(a), f.get(b)))
						return false;
				}
			}
			return true;
		} catch (ReflectiveOperationException | RuntimeException ex) {
			throw new IllegalStateException("Cannot compare " + a.getClass().getName(), ex);
		}
	}

	public static boolean isEqual(Object a, Object b) {
		return areEqual(a, b);
	}

	public static boolean fieldsEqual(Object a, Object b) {
		return areEqual(a, b);
	}

	/**
	 * Calls the static method name(types) of clazz with args. If logErrors, a failure is logged and null returned;
	 * otherwise it is thrown as an unchecked exception.
	 */
	public static Object invokeStatic(boolean logErrors, Class<?> clazz, String name, Class[] types, Object[] args) {
		try {
			Method m = clazz.getMethod(name, types);
			return m.invoke(null, args);
		} catch (Exception ex) {
			if (!logErrors)
				throw new IllegalStateException("Cannot call " + clazz.getName() + "." + name, ex);
			Logger.getLogger(ObjectUtils2.class.getName()).log(Level.WARNING, "Cannot call " + clazz.getName() + "." + name, ex);
			return null;
		}
	}
}
