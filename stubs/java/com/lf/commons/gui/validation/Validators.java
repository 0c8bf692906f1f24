/*
 * Stand-in for the framework type com.lf.commons.gui.validation.Validators, which is not available here.
 */
package com.lf.commons.gui.validation;

public class Validators {
}
