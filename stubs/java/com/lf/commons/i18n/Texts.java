/*
 * Stand-in for the framework type com.lf.commons.i18n.Texts, which is not available here.
 * The translated texts of one locale under keys "<class name>:<label>", read from the texts file of the locale.
 */
package com.lf.commons.i18n;

import com.lf.commons.config.Configuration;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class Texts extends Configuration {

	/** Suffix of the fields whose components get translated labels. */
	public static final String LABELLED_SUFFIX = "_I18N";

	/**
	 * Translates the labelled components of the instance that the class declares, and counts the
	 * texts of the class and of those components that have no translation here.
	 */
	public int countMissingTexts(Object instance, Class clazz, int depth) {
		return countMissingClassTexts(clazz, depth) + translateFields(instance, clazz, depth);
	}

	/** Counts the default texts the class declares that have no translation here. */
	public int countMissingClassTexts(Class clazz, int depth) {
		int missing = 0;
		for (String key : TextDefaults.getDeclaredTexts(clazz).keySet()) {
			if (!contains(clazz.getName() + ":" + key)) {
				missing++;
			}
		}
		return missing;
	}

	/** Translates the labelled components of the instance, its superclasses' included, and counts the missing texts. */
	public int countMissingInstanceTexts(Object instance, int depth) {
		int missing = 0;
		for (Class c = instance.getClass(); c != null && c != Object.class && !c.getName().startsWith("java"); c = c.getSuperclass()) {
			missing += translateFields(instance, c, depth);
		}
		return missing;
	}

	/**
	 * A field "name_I18N" holding a component gets the texts "<class>:name_I18N.text" and
	 * "<class>:name_I18N.toolTipText" where present; a depth above 1 goes on into the labelled
	 * fields of the components found.
	 */
	private int translateFields(Object instance, Class clazz, int depth) {
		int missing = 0;
		if (instance == null || depth < 1) {
			return 0;
		}
		for (Field field : clazz.getDeclaredFields()) {
			if (!field.getName().endsWith(LABELLED_SUFFIX) || Modifier.isStatic(field.getModifiers())
					|| !Component.class.isAssignableFrom(field.getType())) {
				continue;
			}
			Object value;
			try {
				field.setAccessible(true);
				value = field.get(instance);
			} catch (Exception | LinkageError e) {
				continue;
			}
			String key = clazz.getName() + ":" + field.getName();
			String text = (String) getObject(key + ".text", String.class, null);
			if (text == null) {
				missing++;
			} else if (value instanceof AbstractButton) {
				((AbstractButton) value).setText(text);
			} else if (value instanceof JLabel) {
				((JLabel) value).setText(text);
			}
			String tip = (String) getObject(key + ".toolTipText", String.class, null);
			if (tip != null && value instanceof JComponent) {
				((JComponent) value).setToolTipText(tip);
			}
			if (depth > 1 && value instanceof Container) {
				missing += countMissingInstanceTexts(value, depth - 1);
			}
		}
		return missing;
	}
}
