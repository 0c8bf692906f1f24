/*
 * Stand-in for the framework type com.lf.commons.gui.form.EditorForm, which is not available here.
 * A FormDialog as the user editor sees it (FormDialog implements it).
 */
package com.lf.commons.gui.form;

import java.util.Vector;

public interface EditorForm {

	void setAccessLevel(int mode);

	void setContent(Object[] params);

	void setLogin(String preset);

	int showForm();

	Vector getResult();
}
