/*
 * Stand-in for the framework type com.lf.commons.wizard.WizardPage, which is not available here.
 */
package com.lf.commons.wizard;

public interface WizardPage {
}
