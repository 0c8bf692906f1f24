/*
 * Stand-in for the framework type com.lf.commons.dialog.options.CategoryUnit, which is not available here.
 */
package com.lf.commons.dialog.options;

public class CategoryUnit {
}
