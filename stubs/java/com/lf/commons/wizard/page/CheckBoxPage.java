/*
 * Stand-in for the framework type com.lf.commons.wizard.page.CheckBoxPage, which is not available here.
 */
package com.lf.commons.wizard.page;

public class CheckBoxPage {
}
