/*
 * Stand-in for the framework type com.lf.commons.gui.docking.DockablePanel, which is not available here.
 * A form panel of a FormDialog (MeasurementPanel): its methods are the steps of FormLifecycle under
 * the names this interface gives them.
 */
package com.lf.commons.gui.docking;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.form.FormLifecycle;
import com.lf.commons.util.ParameterMap;

public interface DockablePanel extends FormLifecycle {

	ImageIcon getIcon();

	void setProgressListener(StatusBar statusBar);

	void setButton(int id, JButton button);

	int countItems(String term);

	void clearItems(String term);

	ParameterMap createState();

	Component activate(Object params, int mode);

	void loadData(Object params, Properties properties);

	boolean loadCurrentRow(Object params);

	boolean applyRowToComponents(Object params);

	void selectTab(Object params);

	boolean canClose(Object params);

	boolean saveData(Object params, Properties properties);

	void release(Object params);

	@Override
	default ImageIcon formIcon() {
		return getIcon();
	}

	@Override
	default void formStatusBar(StatusBar statusBar) {
		setProgressListener(statusBar);
	}

	@Override
	default void formButton(int id, JButton button) {
		setButton(id, button);
	}

	@Override
	default int formSearch(String term) {
		return countItems(term);
	}

	@Override
	default void formSearchEnd(String term) {
		clearItems(term);
	}

	@Override
	default ParameterMap formState() {
		return createState();
	}

	@Override
	default Component formOpen(Object params, int mode) {
		return activate(params, mode);
	}

	@Override
	default void formLoad(Object params, Properties properties) {
		loadData(params, properties);
	}

	@Override
	default boolean formRead(Object params) {
		return loadCurrentRow(params);
	}

	@Override
	default boolean formFill(Object params) {
		return applyRowToComponents(params);
	}

	@Override
	default void formShown(Object params) {
		selectTab(params);
	}

	@Override
	default boolean formCheck(Object params) {
		return canClose(params);
	}

	@Override
	default boolean formSave(Object params, Properties properties) {
		return saveData(params, properties);
	}

	@Override
	default void formRelease(Object params) {
		release(params);
	}

}
