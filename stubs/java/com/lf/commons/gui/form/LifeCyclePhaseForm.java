/*
 * Stand-in for the framework type com.lf.commons.gui.form.LifeCyclePhaseForm, which is not available here.
 * A FormDialog as the lifecycle phase editor sees it (FormDialog implements it).
 */
package com.lf.commons.gui.form;

import java.util.Vector;

public interface LifeCyclePhaseForm {

	void setMode(int mode);

	void setParameters(Object[] params);

	void setPhaseToSelect(String preset);

	int showDialog();

	Vector getResult();
}
