/*
 * Stand-in for the framework type com.lf.commons.i18n.TextDefaults, which is not available here.
 * Finds the default text of a key in the Translations / LocalizedTexts annotations of a class (on the class, its constructors, methods and fields) or of its superclasses.
 */
package com.lf.commons.i18n;

import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextDefaults {

	private static final Map<Class, Map<String, String>> CACHE = new ConcurrentHashMap<>();

	private TextDefaults() {
	}

	/** The default text of the key, or null if neither the class nor a superclass declares one. */
	public static String getText(Class clazz, String key) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			String text = getDeclaredTexts(c).get(key);
			if (text != null) {
				return text;
			}
		}
		return null;
	}

	/** The default texts declared by the class itself, by key. */
	public static Map<String, String> getDeclaredTexts(Class clazz) {
		return CACHE.computeIfAbsent(clazz, TextDefaults::scan);
	}

	private static Map<String, String> scan(Class clazz) {
		Map<String, String> texts = new LinkedHashMap<>();
		List<AnnotatedElement> elements = new ArrayList<>();
		elements.add(clazz);
		try {
			elements.addAll(List.of(clazz.getDeclaredConstructors()));
			elements.addAll(List.of(clazz.getDeclaredMethods()));
			elements.addAll(List.of(clazz.getDeclaredFields()));
		} catch (LinkageError e) {
			// members that cannot be loaded carry no texts here
		}
		for (AnnotatedElement element : elements) {
			Translations t = element.getAnnotation(Translations.class);
			if (t != null) {
				add(texts, t.value());
				add(texts, t.entries());
			}
			LocalizedTexts lt = element.getAnnotation(LocalizedTexts.class);
			if (lt != null) {
				for (LocalizedText e : lt.texts()) {
					texts.putIfAbsent(e.key(), e.text());
				}
			}
		}
		return texts;
	}

	private static void add(Map<String, String> texts, I18nEntryAnnotation[] entries) {
		for (I18nEntryAnnotation e : entries) {
			texts.putIfAbsent(e.key(), !e.text().isEmpty() ? e.text() : !e.value().isEmpty() ? e.value() : e.message());
		}
	}
}
