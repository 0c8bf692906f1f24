/*
 * Stand-in for the framework type com.lf.commons.gui.form.LifeCyclePhaseForm, which is not available here.
 */
package com.lf.commons.gui.form;

public class LifeCyclePhaseForm {
}
