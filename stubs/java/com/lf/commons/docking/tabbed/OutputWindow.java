/*
 * Stand-in for the framework type com.lf.commons.docking.tabbed.OutputWindow, which is not available here.
 * The docking window that shows the program's output, such as its log files, one tab each. The number of characters a
 * tab keeps is the "maxCharacters" option of the OptionsOutput unit (50000 if not set).
 */
package com.lf.commons.docking.tabbed;

import com.lf.commons.config.Configuration;

public class OutputWindow extends TabbedWindow {

	private Configuration config;

	public OutputWindow() {
		super("Output", OutputWindow.class.getResource("/com/lf/commons/resource/window_gear_16.png"));
		helpKey = "COMMONS_HELP_ID_OUTPUT_WINDOW";
	}

	public String addTab(OutputLogFileTab tab) {
		String id = super.addTab(tab);
		tab.setMaxCharacters(getMaxCharacters());
		return id;
	}

	/** Applies the configured number of characters to all tabs. */
	public void updateMaxCharacters() {
		int max = getMaxCharacters();
		for (TabbedWindowTab t : getAllTabs())
			if (t instanceof OutputLogFileTab)
				((OutputLogFileTab) t).setMaxCharacters(max);
	}

	private int getMaxCharacters() {
		return config != null ? config.getInt("OptionsOutput:maxCharacters", 50000) : 50000;
	}

	@Override
	public void configureUnit(String path, Configuration config) {
		super.configureUnit(path, config);
		this.config = config;
		updateMaxCharacters();
	}
}
