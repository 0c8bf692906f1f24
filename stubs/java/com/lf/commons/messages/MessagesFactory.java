/*
 * Stand-in for the framework type com.lf.commons.messages.MessagesFactory, which is not available here.
 */
package com.lf.commons.messages;

import com.lf.commons.i18n.I18nLocale;

import java.util.function.Function;

import org.apache.commons.vfs2.FileObject;

public class MessagesFactory {

	private MessagesFactory() {
	}

	/**
	 * The catalogue of the messages "<prefix>-nnnn"; the locator gives the folder of a locale's
	 * message file, or null.
	 */
	public static Messages create(String prefix, Function<I18nLocale, FileObject> locator) {
		return new Messages(prefix, locator);
	}
}
