/*
 * Stand-in for the framework type com.lf.commons.help.HelpBroker, which is not available here.
 * The JavaHelp viewer of a help set (javax.help.DefaultHelpBroker) with the window operations the program uses; its window bounds are kept in the settings.
 */
package com.lf.commons.help;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationBinder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.JHelp;
import javax.help.JHelpNavigator;
import javax.help.WindowPresentation;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

public class HelpBroker extends DefaultHelpBroker implements HelpDialog, ConfigurableUnit {

	public HelpBroker(HelpSet helpSet) {
		super(helpSet);
	}

	/** The help window, created if it does not exist yet. */
	public Window getWindow() {
		WindowPresentation presentation = getWindowPresentation();
		if (presentation.getHelpWindow() == null) {
			presentation.createHelpWindow();
		}
		return presentation.getHelpWindow();
	}

	public void selectEntry(String id) {
		setCurrentID(id);
	}

	public void setViewIndex(int index) {
		JHelp help = find(getWindow(), JHelp.class);
		if (help == null) {
			return;
		}
		Enumeration navigators = help.getHelpNavigators();
		for (int i = 0; navigators.hasMoreElements(); i++) {
			JHelpNavigator navigator = (JHelpNavigator) navigators.nextElement();
			if (i == index) {
				help.setCurrentNavigator(navigator);
				return;
			}
		}
	}

	/** Width of the navigator beside the pages. */
	public void setDividerLocation(int location) {
		JSplitPane split = find(getWindow(), JSplitPane.class);
		if (split != null) {
			split.setDividerLocation(location);
		}
	}

	public void setIconImage(Image image) {
		getWindow().setIconImage(image);
	}

	/** Lets the key (such as VK_ESCAPE) hide the help window. */
	public void allowEscapeOnKeyStroke(int keyCode) {
		Window window = getWindow();
		if (window instanceof RootPaneContainer) {
			JComponent root = ((RootPaneContainer) window).getRootPane();
			root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "hideHelp");
			root.getActionMap().put("hideHelp", new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					setDisplayed(false);
				}
			});
		}
	}

	private static <T> T find(Component component, Class<T> type) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void configureUnit(String path, Configuration config) {
		ConfigurationBinder.load(path, config, getWindow(), "window");
	}

	public void storeUnit(String path, Configuration config) {
		ConfigurationBinder.store(path, config, getWindow(), "window");
	}
}
