/*
 * Stand-in for the framework type com.lf.commons.gui.form.EditUnit, which is not available here.
 * A form panel of a FormDialog (BatteryEditPanel2): its methods are the steps of FormLifecycle under
 * the names this interface gives them.
 */
package com.lf.commons.gui.form;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.gui.StatusBar;
import com.lf.commons.util.ParameterMap;

public interface EditUnit extends FormLifecycle {

	ImageIcon getBatteryIcon();

	void setStatusListener(StatusBar statusBar);

	void setActionButton(int id, JButton button);

	int countMatchingComponents(String term);

	void releaseSelection(String term);

	ParameterMap buildDisplayFormatters();

	Component activate(Object params, int mode);

	void loadDataset(Object params, Properties properties);

	boolean fillComponents(Object params);

	boolean finishLoading(Object params);

	void updateTabState(Object params);

	boolean validateInput(Object params);

	boolean saveDataset(Object params, Properties properties);

	void closeResources(Object params);

	@Override
	default ImageIcon formIcon() {
		return getBatteryIcon();
	}

	@Override
	default void formStatusBar(StatusBar statusBar) {
		setStatusListener(statusBar);
	}

	@Override
	default void formButton(int id, JButton button) {
		setActionButton(id, button);
	}

	@Override
	default int formSearch(String term) {
		return countMatchingComponents(term);
	}

	@Override
	default void formSearchEnd(String term) {
		releaseSelection(term);
	}

	@Override
	default ParameterMap formState() {
		return buildDisplayFormatters();
	}

	@Override
	default Component formOpen(Object params, int mode) {
		return activate(params, mode);
	}

	@Override
	default void formLoad(Object params, Properties properties) {
		loadDataset(params, properties);
	}

	@Override
	default boolean formRead(Object params) {
		return fillComponents(params);
	}

	@Override
	default boolean formFill(Object params) {
		return finishLoading(params);
	}

	@Override
	default void formShown(Object params) {
		updateTabState(params);
	}

	@Override
	default boolean formCheck(Object params) {
		return validateInput(params);
	}

	@Override
	default boolean formSave(Object params, Properties properties) {
		return saveDataset(params, properties);
	}

	@Override
	default void formRelease(Object params) {
		closeResources(params);
	}

}
