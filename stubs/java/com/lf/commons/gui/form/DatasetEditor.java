/*
 * Stand-in for the framework type com.lf.commons.gui.form.DatasetEditor, which is not available here.
 * A form panel of a FormDialog (LifecyclePhasePanel; DevicePanel through the other name
 * com.lf.commons.gui.editor.DatasetEditor). The two panels name the steps of FormLifecycle differently;
 * of each pair of names a panel implements one, the other leads to it.
 */
package com.lf.commons.gui.form;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.gui.StatusBar;
import com.lf.commons.util.ParameterMap;

public interface DatasetEditor extends FormLifecycle {

	ImageIcon getIcon();

	void setProgressHandler(StatusBar statusBar);

	default void registerButton(int id, JButton button) {
		setButton(id, button);
	}

	default void setButton(int id, JButton button) {
		registerButton(id, button);
	}

	int collectComponents(String term);

	void releaseComponents(String term);

	default ParameterMap getTabPanels() {
		return buildFormState();
	}

	default ParameterMap buildFormState() {
		return getTabPanels();
	}

	default Component createEditor(Object params, int mode) {
		return prepareWithParams(params, mode);
	}

	default Component prepareWithParams(Object params, int mode) {
		return createEditor(params, mode);
	}

	default void prepareData(Object params, Properties properties) {
		loadDataset(params, properties);
	}

	default void loadDataset(Object params, Properties properties) {
		prepareData(params, properties);
	}

	default boolean loadFields(Object params) {
		return readRow(params);
	}

	default boolean readRow(Object params) {
		return loadFields(params);
	}

	default boolean loadComponents(Object params) {
		return finishLoad(params);
	}

	default boolean finishLoad(Object params) {
		return loadComponents(params);
	}

	default void activate(Object params) {
		onActivated(params);
	}

	default void onActivated(Object params) {
		activate(params);
	}

	default boolean validateInput(Object params) {
		return canLeave(params);
	}

	default boolean canLeave(Object params) {
		return validateInput(params);
	}

	default boolean saveData(Object params, Properties properties) {
		return saveDataset(params, properties);
	}

	default boolean saveDataset(Object params, Properties properties) {
		return saveData(params, properties);
	}

	default void release(Object params) {
		resetFields(params);
	}

	default void resetFields(Object params) {
		release(params);
	}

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
		registerButton(id, button);
	}

	@Override
	default int formSearch(String term) {
		return collectComponents(term);
	}

	@Override
	default void formSearchEnd(String term) {
		releaseComponents(term);
	}

	@Override
	default ParameterMap formState() {
		return getTabPanels();
	}

	@Override
	default Component formOpen(Object params, int mode) {
		return createEditor(params, mode);
	}

	@Override
	default void formLoad(Object params, Properties properties) {
		prepareData(params, properties);
	}

	@Override
	default boolean formRead(Object params) {
		return loadFields(params);
	}

	@Override
	default boolean formFill(Object params) {
		return loadComponents(params);
	}

	@Override
	default void formShown(Object params) {
		activate(params);
	}

	@Override
	default boolean formCheck(Object params) {
		return validateInput(params);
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
