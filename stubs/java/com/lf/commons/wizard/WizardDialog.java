/*
 * Stand-in for the framework type com.lf.commons.wizard.WizardDialog, which is not available here.
 */
package com.lf.commons.wizard;

public class WizardDialog {
}
