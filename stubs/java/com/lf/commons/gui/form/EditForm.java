/*
 * Stand-in for the framework type com.lf.commons.gui.form.EditForm, which is not available here.
 * A FormDialog as the organization and service config editors see it (FormDialog implements it).
 */
package com.lf.commons.gui.form;

import java.util.Vector;

public interface EditForm {

	void setMode(int mode);

	void setParameters(Object[] params);

	void setSelectSQL(String preset);

	int showDialog();

	Vector getResult();
}
