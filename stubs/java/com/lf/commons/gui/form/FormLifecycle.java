/*
 * Part of the stand-in for the framework's form dialog (com.lf.commons.gui.form), which is not available here.
 * What FormDialog does with a form panel, one step each. The form panel interfaces the program implements
 * (DatasetForm, DatasetEditor, DialogComponent, EditUnit, IFormBaseComponent, ContentPanel,
 * DockablePanel) name the same steps differently; each maps its names onto these.
 *
 * Per dataset (one element of the parameters): formOpen (builds the form, returns the component to show),
 * formLoad and formRead (off the event thread: reads the dataset), formFill and formShown (event thread:
 * puts it into the fields), formCheck and formSave (on save; formSave off the event thread), formRelease
 * and clearFields (done with the dataset). Buttons handed to the panel: 17 save, 23 reload, 111 close.
 */
package com.lf.commons.gui.form;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.gui.StatusBar;
import com.lf.commons.util.ParameterMap;

public interface FormLifecycle {

	int BUTTON_SAVE = 17;
	int BUTTON_RELOAD = 23;
	int BUTTON_CLOSE = 111;

	String getTitle();

	void setEnabled(boolean enabled);

	void clearFields(Object params);

	ImageIcon formIcon();

	void formStatusBar(StatusBar statusBar);

	void formButton(int id, JButton button);

	/** Highlights the components whose text contains the term; returns their number. */
	int formSearch(String term);

	void formSearchEnd(String term);

	/** The form's content by tab, for printing. */
	ParameterMap formState();

	Component formOpen(Object params, int mode);

	void formLoad(Object params, Properties properties);

	boolean formRead(Object params);

	boolean formFill(Object params);

	void formShown(Object params);

	boolean formCheck(Object params);

	boolean formSave(Object params, Properties properties);

	void formRelease(Object params);
}
