/*
 * Stand-in for the framework type com.lf.commons.gui.dialog.EditDialog, which is not available here.
 * A FormDialog as the device editor sees it (FormDialog implements it).
 */
package com.lf.commons.gui.dialog;

import java.util.Vector;

public interface EditDialog {

	void setEditMode(int mode);

	void setParameters(Object[] params);

	void setForcedType(String preset);

	int showDialog();

	Vector getResult();
}
