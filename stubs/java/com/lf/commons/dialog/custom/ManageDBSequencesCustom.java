/*
 * Stand-in for the framework type com.lf.commons.dialog.custom.ManageDBSequencesCustom, which is not available here.
 */
package com.lf.commons.dialog.custom;

public class ManageDBSequencesCustom {
}
