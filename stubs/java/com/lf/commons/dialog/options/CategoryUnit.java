/*
 * Stand-in for the framework type com.lf.commons.dialog.options.CategoryUnit, which is not available here.
 * A node of the options tree that only groups other pages: it shows its description.
 */
package com.lf.commons.dialog.options;

public class CategoryUnit extends AbstractOptionsUnit {

	public CategoryUnit(String name, String description) {
		super(name, description);
	}
}
