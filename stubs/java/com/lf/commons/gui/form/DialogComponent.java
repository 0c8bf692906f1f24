/*
 * Stand-in for the framework type com.lf.commons.gui.form.DialogComponent, which is not available here.
 * A form panel of a FormDialog (MeasurementEditPanel): its methods are the steps of FormLifecycle under
 * the names this interface gives them.
 */
package com.lf.commons.gui.form;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.gui.StatusBar;
import com.lf.commons.util.ParameterMap;

public interface DialogComponent extends FormLifecycle {

	ImageIcon loadIcon();

	void setProgressDisplay(StatusBar statusBar);

	void setButton(int id, JButton button);

	int countMatchingComponents(String term);

	void clearComponents(String term);

	ParameterMap createPrintSettings();

	Component createComponent(Object params, int mode);

	void loadData(Object params, Properties properties);

	boolean populateFields(Object params);

	boolean finishLoad(Object params);

	void onOpen(Object params);

	boolean canProceed(Object params);

	boolean saveData(Object params, Properties properties);

	void onClose(Object params);

	@Override
	default ImageIcon formIcon() {
		return loadIcon();
	}

	@Override
	default void formStatusBar(StatusBar statusBar) {
		setProgressDisplay(statusBar);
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
		clearComponents(term);
	}

	@Override
	default ParameterMap formState() {
		return createPrintSettings();
	}

	@Override
	default Component formOpen(Object params, int mode) {
		return createComponent(params, mode);
	}

	@Override
	default void formLoad(Object params, Properties properties) {
		loadData(params, properties);
	}

	@Override
	default boolean formRead(Object params) {
		return populateFields(params);
	}

	@Override
	default boolean formFill(Object params) {
		return finishLoad(params);
	}

	@Override
	default void formShown(Object params) {
		onOpen(params);
	}

	@Override
	default boolean formCheck(Object params) {
		return canProceed(params);
	}

	@Override
	default boolean formSave(Object params, Properties properties) {
		return saveData(params, properties);
	}

	@Override
	default void formRelease(Object params) {
		onClose(params);
	}

}
