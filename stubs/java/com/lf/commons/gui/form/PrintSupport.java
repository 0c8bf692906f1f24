/*
 * Stand-in for the framework type com.lf.commons.gui.form.PrintSupport, which is not available here.
 */
package com.lf.commons.gui.form;

public class PrintSupport {
}
