/*
 * Stand-in for the framework type com.lf.commons.gui.validation.RegexValidator, which is not available here.
 */
package com.lf.commons.gui.validation;

public class RegexValidator {
}
