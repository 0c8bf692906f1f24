/*
 * Stand-in for the framework type com.lf.commons.laf.LookAndFeelManager, which is not available here.
 * Sets the look and feel (and a font size scale) for the whole program, updates the open windows and
 * tells its listeners; offers the installed look and feels in a menu.
 */
package com.lf.commons.laf;

import java.awt.Font;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class LookAndFeelManager implements FontScaler {

	private static final Logger LOG = Logger.getLogger(LookAndFeelManager.class.getName());
	private static final LookAndFeelManager INSTANCE = new LookAndFeelManager();

	private final List<LookAndFeelListener> listeners = new CopyOnWriteArrayList<>();
	private final Map<Object, FontUIResource> baseFonts = new HashMap<>();
	private String theme;
	private int scale = 100;

	public static LookAndFeelManager getInstance() {
		return INSTANCE;
	}

	public void addListener(LookAndFeelListener l) {
		listeners.add(l);
	}

	public void removeListener(LookAndFeelListener l) {
		listeners.remove(l);
	}

	/** @return true if the look and feel class is there and supported on this platform */
	public static boolean isAvailable(String className) {
		if (className == null) return false;
		try {
			Class<?> c = Class.forName(className);
			return LookAndFeel.class.isAssignableFrom(c)
					&& ((LookAndFeel) c.getDeclaredConstructor().newInstance()).isSupportedLookAndFeel();
		} catch (Throwable ex) {
			return false;
		}
	}

	public boolean isNimbus() {
		return "Nimbus".equals(UIManager.getLookAndFeel().getID());
	}

	/**
	 * Sets the look and feel (its class name); the theme is kept for the listeners. If it cannot be
	 * set, the present one stays.
	 */
	public void setLookAndFeel(String className, String theme) {
		Runnable r = () -> {
			Font defaultFont;
			try {
				LookAndFeel laf = (LookAndFeel) Class.forName(className).getDeclaredConstructor().newInstance();
				// Nimbus derives its fonts from its defaultFont and makes styles of them as soon as it is set
				defaultFont = laf.getDefaults().getFont("defaultFont");
				if (defaultFont != null) laf.getDefaults().put("defaultFont", scaled(defaultFont));
				UIManager.setLookAndFeel(laf);
			} catch (Exception ex) {
				LOG.log(Level.WARNING, "Look and feel " + className + " not set", ex);
				return;
			}
			this.theme = theme;
			baseFonts.clear();
			if (scale != 100 && defaultFont == null) scaleFonts();
			updateWindows();
			for (LookAndFeelListener l : listeners)
				l.lookAndFeelChanged(className, theme);
		};
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception ex) {
				LOG.log(Level.WARNING, "Look and feel not set", ex);
			}
		}
	}


	private void updateWindows() {
		for (Window w : Window.getWindows()) {
			SwingUtilities.updateComponentTreeUI(w);
			w.validate();
		}
		for (LookAndFeelListener l : listeners)
			l.updateComponentTreeUI();
	}

	/**
	 * Sizes all fonts of the look and feel to the percentage of their own size.
	 * @param updateWindows update the open windows now
	 */
	public void setFontSizeScale(int percent, boolean updateWindows) {
		scale = Math.max(10, percent);
		// Nimbus keeps the fonts of the styles it has made: it is set anew, its defaultFont scaled
		if (UIManager.getLookAndFeelDefaults().get("defaultFont") != null) {
			setLookAndFeel(UIManager.getLookAndFeel().getClass().getName(), theme);
			return;
		}
		Runnable r = () -> {
			scaleFonts();
			if (updateWindows) updateWindows();
		};
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception ex) {
				LOG.log(Level.WARNING, "Font size not set", ex);
			}
		}
	}

	@Override
	public void setScale(int percent, boolean updateWindows) {
		setFontSizeScale(percent, updateWindows);
	}

	public int getFontSizeScale() {
		return scale;
	}

	private FontUIResource scaled(Font f) {
		return new FontUIResource(f.deriveFont(f.getSize2D() * scale / 100f));
	}

	/** Scales the look and feel's fonts (lazy and active values resolved) from their base size. */
	private void scaleFonts() {
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();
		if (baseFonts.isEmpty())
			for (Object key : new ArrayList<>(defaults.keySet()))
				if (defaults.get(key) instanceof Font) baseFonts.put(key, new FontUIResource(defaults.getFont(key)));
		for (Map.Entry<Object, FontUIResource> e : baseFonts.entrySet())
			defaults.put(e.getKey(), scaled(e.getValue()));
	}

	/**
	 * Puts the installed look and feels into the menu (at its top), the present one checked; choosing one
	 * sets it.
	 * @param radio show which one is active
	 * @param kind 1: the look and feels installed in this Java
	 */
	public void populateMenu(JMenu menu, boolean radio, int kind) {
		ButtonGroup group = new ButtonGroup();
		String current = UIManager.getLookAndFeel().getClass().getName();
		int index = 0;
		for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
			if (!isAvailable(info.getClassName())) continue;
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(info.getName());
			item.setActionCommand("laf:" + info.getClassName());
			if (radio) {
				group.add(item);
				item.setSelected(info.getClassName().equals(current));
			}
			item.addActionListener(e -> setLookAndFeel(info.getClassName(), null));
			menu.insert(item, index++);
		}
		addListener(new LookAndFeelListener() {
			@Override
			public void lookAndFeelChanged(String lookAndFeel, String theme) {
				for (int i = 0; i < menu.getItemCount(); i++)
					if (menu.getItem(i) != null && ("laf:" + lookAndFeel).equals(menu.getItem(i).getActionCommand()))
						menu.getItem(i).setSelected(true);
			}

			@Override
			public void updateComponentTreeUI() {
				SwingUtilities.updateComponentTreeUI(menu.getPopupMenu());
			}
		});
	}
}
