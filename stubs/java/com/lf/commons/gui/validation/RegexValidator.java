/*
 * Stand-in for the framework type com.lf.commons.gui.validation.RegexValidator, which is not available here.
 * Accepts a text that matches a regular expression as a whole; without an expression it accepts any
 * text that is a valid regular expression itself. Empty text is valid where the flag allows it: the measurement
 * form's time and date fields start empty (empty means now), a regular expression to be entered does not.
 */
package com.lf.commons.gui.validation;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.text.JTextComponent;

import com.lf.commons.gui.TextValidator;

public class RegexValidator implements TextValidator {

	private final Pattern pattern;
	private final boolean emptyAllowed;

	public RegexValidator(String regex, boolean emptyAllowed) {
		this.pattern = Pattern.compile(regex);
		this.emptyAllowed = emptyAllowed;
	}

	/** Validates regular expressions. */
	public RegexValidator(boolean emptyAllowed) {
		this.pattern = null;
		this.emptyAllowed = emptyAllowed;
	}

	public boolean validate(String text) {
		if (text == null || text.isEmpty()) return emptyAllowed;
		if (pattern != null) return pattern.matcher(text).matches();
		try {
			Pattern.compile(text);
			return true;
		} catch (PatternSyntaxException ex) {
			return false;
		}
	}

	@Override
	public boolean validate(JTextComponent component) {
		return component != null && validate(component.getText());
	}
}
