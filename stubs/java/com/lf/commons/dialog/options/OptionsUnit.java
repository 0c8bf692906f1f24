/*
 * Stand-in for the framework type com.lf.commons.dialog.options.OptionsUnit, which is not available here.
 */
package com.lf.commons.dialog.options;

public interface OptionsUnit {
}
