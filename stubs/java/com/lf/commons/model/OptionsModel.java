/*
 * Stand-in for the framework type com.lf.commons.model.OptionsModel, which is not available here.
 * The setting units an options dialog shows, by id (the program's settings provide them).
 */
package com.lf.commons.model;

public interface OptionsModel {

	boolean hasUnit(String id);

	Object getUnit(String id);
}
