/*
 * Stand-in for the framework type com.lf.commons.wizard.BackupCreateWizard, which is not available here.
 */
package com.lf.commons.wizard;

public class BackupCreateWizard {
}
