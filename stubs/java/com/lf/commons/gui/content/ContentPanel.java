/*
 * Stand-in for the framework type com.lf.commons.gui.content.ContentPanel, which is not available here.
 * A form panel of a FormDialog (BatteryEditPanel): its methods are the steps of FormLifecycle under
 * the names this interface gives them.
 */
package com.lf.commons.gui.content;

import java.awt.Component;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.form.FormLifecycle;
import com.lf.commons.util.ParameterMap;

public interface ContentPanel extends FormLifecycle {

	ImageIcon getDocumentIcon();

	void setStatusBar(StatusBar statusBar);

	void setButton(int id, JButton button);

	int countComponents(String term);

	void releaseComponents(String term);

	ParameterMap buildFormState();

	Component openWithParams(Object params, int mode);

	void loadData(Object params, Properties properties);

	boolean loadInBackground(Object params);

	boolean finishLoad(Object params);

	void onLoaded(Object params);

	boolean checkInput(Object params);

	boolean saveData(Object params, Properties properties);

	void release(Object params);

	@Override
	default ImageIcon formIcon() {
		return getDocumentIcon();
	}

	@Override
	default void formStatusBar(StatusBar statusBar) {
		setStatusBar(statusBar);
	}

	@Override
	default void formButton(int id, JButton button) {
		setButton(id, button);
	}

	@Override
	default int formSearch(String term) {
		return countComponents(term);
	}

	@Override
	default void formSearchEnd(String term) {
		releaseComponents(term);
	}

	@Override
	default ParameterMap formState() {
		return buildFormState();
	}

	@Override
	default Component formOpen(Object params, int mode) {
		return openWithParams(params, mode);
	}

	@Override
	default void formLoad(Object params, Properties properties) {
		loadData(params, properties);
	}

	@Override
	default boolean formRead(Object params) {
		return loadInBackground(params);
	}

	@Override
	default boolean formFill(Object params) {
		return finishLoad(params);
	}

	@Override
	default void formShown(Object params) {
		onLoaded(params);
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
		release(params);
	}

}
