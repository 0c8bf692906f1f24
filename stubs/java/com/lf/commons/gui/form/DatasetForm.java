/*
 * Stand-in for the framework type com.lf.commons.gui.form.DatasetForm, which is not available here.
 * A form panel of a FormDialog (OrganizationPanel, UserForm, ServiceConfigForm): its methods are the steps of FormLifecycle under
 * the names this interface gives them.
 */
package com.lf.commons.gui.form;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.gui.StatusBar;
import com.lf.commons.util.ParameterMap;

public interface DatasetForm extends FormLifecycle {

	ImageIcon getIcon();

	void setProgressHandler(StatusBar statusBar);

	void setButton(int id, JButton button);

	int countMatchingComponents(String term);

	void releaseComponents(String term);

	ParameterMap createTabbedView();

	Component prepare(Object params, int mode);

	void openDataset(Object params, Properties properties);

	boolean loadRow(Object params);

	boolean finishLoad(Object params);

	void selectDefaultTab(Object params);

	boolean checkInput(Object params);

	boolean saveData(Object params, Properties properties);

	void releaseResources(Object params);

	@Override
	default ImageIcon formIcon() {
		return getIcon();
	}

	@Override
	default void formStatusBar(StatusBar statusBar) {
		setProgressHandler(statusBar);
	}

	@Override
	default void formButton(int id, JButton button) {
		setButton(id, button);
	}

	@Override
	default int formSearch(String term) {
		return countMatchingComponents(term);
	}

	@Override
	default void formSearchEnd(String term) {
		releaseComponents(term);
	}

	@Override
	default ParameterMap formState() {
		return createTabbedView();
	}

	@Override
	default Component formOpen(Object params, int mode) {
		return prepare(params, mode);
	}

	@Override
	default void formLoad(Object params, Properties properties) {
		openDataset(params, properties);
	}

	@Override
	default boolean formRead(Object params) {
		return loadRow(params);
	}

	@Override
	default boolean formFill(Object params) {
		return finishLoad(params);
	}

	@Override
	default void formShown(Object params) {
		selectDefaultTab(params);
	}

	@Override
	default boolean formCheck(Object params) {
		return checkInput(params);
	}

	@Override
	default boolean formSave(Object params, Properties properties) {
		return saveData(params, properties);
	}

	@Override
	default void formRelease(Object params) {
		releaseResources(params);
	}

}
