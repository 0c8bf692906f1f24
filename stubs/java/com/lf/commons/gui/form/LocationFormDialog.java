/*
 * Stand-in for the framework type com.lf.commons.gui.form.LocationFormDialog, which is not available here.
 * A FormDialog as the location editor sees it (FormDialog implements it).
 */
package com.lf.commons.gui.form;

import java.util.Vector;

public interface LocationFormDialog {

	void setMode(int mode);

	void setData(Object[] params);

	void setInitialValue(String preset);

	int showDialog();

	Vector getResult();
}
