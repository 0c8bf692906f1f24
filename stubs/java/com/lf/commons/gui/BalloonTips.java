/*
 * Stand-in for the framework type com.lf.commons.gui.BalloonTips, which is not available here.
 * The framework's Swing helper class: balloon tips on components (through net.java.balloontip),
 * the colours of the theme, text field helpers (edit menu, number input, validators, hints, Enter
 * clicks the form's button), enabling and aligning groups of components, tool bar and menu helpers,
 * image and icon conversion and scaling, clipboard and file opening.
 * Several names the callers use for one job call one implementation here.
 */
package com.lf.commons.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;

import org.apache.commons.vfs2.FileObject;

import com.lf.commons.core.TextResources;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.gui.input.NumberFilter;
import com.lf.commons.gui.toolbar.ToolBarComponent;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.FileType;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;

@Translations({ @I18nEntryAnnotation(key = "IMAGE_BMP", text = "Windows Bitmap"),
		@I18nEntryAnnotation(key = "IMAGE_JPEG", text = "JPEG Image"),
		@I18nEntryAnnotation(key = "IMAGE_WBMP", text = "Wireless Bitmap"),
		@I18nEntryAnnotation(key = "IMAGE_PNG", text = "PNG Image"),
		@I18nEntryAnnotation(key = "IMAGE_GIF", text = "GIF Image"),
		@I18nEntryAnnotation(key = "IMAGE_ALL", text = "Images") })
public class BalloonTips {

	// ---- theme colours

	public static final Color ACCENT_COLOR = new Color(0x2f6fb5);
	public static final Color HIGHLIGHT_COLOR = new Color(0x8fb8e8);
	public static final Color BORDER_COLOR = new Color(0x4a5868);
	public static final Color BACKGROUND_COLOR = new Color(0xeef3f9);
	public static final Color GOOD_COLOR = new Color(0x3c9a3c);
	public static final Color WARNING_COLOR = new Color(0xe09a1a);
	public static final Color ERROR_COLOR = new Color(0xc83232);
	public static final Color LIGHT_GREEN = new Color(0xd4f2d0);
	public static final Color HIGHLIGHT = new Color(0xfff3a0);
	public static final Color baseColor = ACCENT_COLOR;
	public static final Color highlightColor = HIGHLIGHT_COLOR;
	/** Backgrounds of the lifecycle phases. */
	public static final Color IDLE_BACKGROUND = new Color(0xf0f0f0);
	public static final Color DEPLOYED_BACKGROUND = new Color(0xdcf0dc);
	public static final Color RETOUR_BACKGROUND = new Color(0xfdf0cc);
	public static final Color DEFECT_BACKGROUND = new Color(0xf8d7d7);
	public static final Color DISPOSED_BACKGROUND = new Color(0xdcdcdc);
	private static final Color INVALID_BACKGROUND = new Color(0xffdcdc);
	private static final Color HINT_FOREGROUND = Color.GRAY;

	/** Neutral connection state icon (neither connected nor disconnected). */
	public static final URL ICON_NEUTRAL = BalloonTips.class.getResource("/com/lf/commons/resource/neutral_16.png");
	public static final URL ICON_NONE = ICON_NEUTRAL;

	private static final BalloonTips INSTANCE = new BalloonTips();
	private static final Set<String> shownOnce = Collections.synchronizedSet(new HashSet<>());
	private static final Set<String> hints = Collections.synchronizedSet(new HashSet<>());

	private final List<BalloonTip> open = new CopyOnWriteArrayList<>();

	public static BalloonTips getInstance() {
		return INSTANCE;
	}

	/** Closes every balloon that is open. */
	public void interrupt() {
		SwingUtilities.invokeLater(() -> {
			for (BalloonTip t : open)
				t.closeBalloon();
		});
	}

	// ---- balloons

	private static void onEdt(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) r.run();
		else {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	/**
	 * Shows a balloon tip on a component.
	 * @param id name of the balloon; with once, a balloon of that name is shown only once per run
	 * @param anchor the component the balloon points at
	 * @param text the text (may be HTML)
	 * @param seconds seconds until it closes by itself, 0 or less (or very long) keeps it until closed
	 * @param once show it only once per run
	 * @param closeWhen checked twice a second: the balloon closes when it is true (may be null)
	 * @param onClose told once when the balloon has closed (may be null)
	 * @param link a link shown under the text (may be null)
	 * @return the balloon, null if none was shown
	 */
	public static BalloonTip show(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose, LinkButton link) {
		if (anchor == null || text == null) return null;
		if (once && id != null && !shownOnce.add(id)) return null;
		BalloonTip[] result = new BalloonTip[1];
		onEdt(() -> result[0] = create(anchor, text, seconds, closeWhen, onClose, link));
		return result[0];
	}

	private static BalloonTip create(JComponent anchor, String text, int seconds, Predicate<BalloonTip> closeWhen,
			Consumer<BalloonTip> onClose, LinkButton link) {
		JPanel contents = new JPanel(new BorderLayout(0, 4));
		contents.setOpaque(false);
		String html = text.regionMatches(true, 0, "<html>", 0, 6) ? text : "<html>" + text.replace("\n", "<br>") + "</html>";
		contents.add(new JLabel(html), BorderLayout.CENTER);
		if (link != null) contents.add(link, BorderLayout.SOUTH);
		List<Timer> timers = new ArrayList<>();
		BalloonTip tip = new BalloonTip(anchor, contents, new RoundedBalloonStyle(5, 5, BACKGROUND_COLOR, BORDER_COLOR), true) {
			private boolean closed;

			@Override
			public void closeBalloon() {
				if (closed) return;
				closed = true;
				timers.forEach(Timer::stop);
				INSTANCE.open.remove(this);
				super.closeBalloon();
				if (onClose != null) onClose.accept(this);
			}
		};
		INSTANCE.open.add(tip);
		if (seconds > 0 && seconds < Integer.MAX_VALUE / 1000) {
			Timer t = new Timer(seconds * 1000, e -> tip.closeBalloon());
			t.setRepeats(false);
			timers.add(t);
			t.start();
		}
		if (closeWhen != null) {
			Timer t = new Timer(500, e -> {
				boolean close;
				try {
					close = closeWhen.test(tip);
				} catch (RuntimeException ex) {
					close = true;
				}
				if (close) tip.closeBalloon();
			});
			timers.add(t);
			t.start();
		}
		return tip;
	}

	public static BalloonTip show(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose) {
		return show(id, anchor, text, seconds, once, closeWhen, onClose, null);
	}

	public static BalloonTip showBalloon(String id, JComponent anchor, String text, int seconds, boolean once) {
		return show(id, anchor, text, seconds, once, null, null, null);
	}

	public static BalloonTip showBalloon(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose) {
		return show(id, anchor, text, seconds, once, closeWhen, onClose, null);
	}

	public static BalloonTip showBalloon(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose, LinkButton link) {
		return show(id, anchor, text, seconds, once, closeWhen, onClose, link);
	}

	public static BalloonTip showBalloonTip(String id, JComponent anchor, String text, int seconds, boolean once) {
		return show(id, anchor, text, seconds, once, null, null, null);
	}

	public static BalloonTip showBalloonTip(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose, LinkButton link) {
		return show(id, anchor, text, seconds, once, closeWhen, onClose, link);
	}

	public static BalloonTip showBalloonWithCallback(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose) {
		return show(id, anchor, text, seconds, once, closeWhen, onClose, null);
	}

	public static BalloonTip showBalloonWithLink(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose, LinkButton link) {
		return show(id, anchor, text, seconds, once, closeWhen, onClose, link);
	}

	public static BalloonTip showLinkBalloon(String id, JComponent anchor, String text, int seconds, boolean once,
			Predicate<BalloonTip> closeWhen, Consumer<BalloonTip> onClose, LinkButton link) {
		return show(id, anchor, text, seconds, once, closeWhen, onClose, link);
	}

	/**
	 * Keeps the open balloons at their components while the window (an ancestor of the status bar)
	 * moves or is resized.
	 */
	public static HierarchyBoundsListener addTooltipHierarchyListener(StatusBar statusBar, JFrame frame) {
		HierarchyBoundsListener l = new HierarchyBoundsListener() {
			@Override
			public void ancestorMoved(HierarchyEvent e) {
				refresh();
			}

			@Override
			public void ancestorResized(HierarchyEvent e) {
				refresh();
			}

			private void refresh() {
				for (BalloonTip t : INSTANCE.open)
					t.refreshLocation();
			}
		};
		statusBar.addHierarchyBoundsListener(l);
		return l;
	}

	// ---- groups of components

	/**
	 * Gives the components (labels of a form column, or the widest label of each tab) one preferred
	 * width, the widest of them, so the fields after them line up.
	 */
	public static void alignComponents(Component[] components) {
		if (components == null) return;
		int width = 0;
		for (Component c : components)
			if (c != null) {
				if (c instanceof JComponent) ((JComponent) c).setPreferredSize(null);
				width = Math.max(width, c.getPreferredSize().width);
			}
		for (Component c : components)
			if (c instanceof JComponent) {
				Dimension d = c.getPreferredSize();
				((JComponent) c).setPreferredSize(new Dimension(width, d.height));
			}
	}

	public static void addBalloonTips(Component[] components) {
		alignComponents(components);
	}

	public static void markComponents(Component[] components) {
		alignComponents(components);
	}

	public static void markOptional(Component[] components) {
		alignComponents(components);
	}

	public static void styleLabels(Component[] components) {
		alignComponents(components);
	}

	public static void highlight(Component[] components) {
		alignComponents(components);
	}

	public static void registerComponents(Component[] components) {
		alignComponents(components);
	}

	public static void excludeComponents(Component[] components) {
		alignComponents(components);
	}

	public static void installTips(Component[] components) {
		alignComponents(components);
	}

	public static void alignCheckBoxes(Component[] checkBoxes) {
		alignComponents(checkBoxes);
	}

	public static void adjustCheckBoxes(Component[] checkBoxes) {
		alignComponents(checkBoxes);
	}

	public static void setItemTips(Component[] checkBoxes) {
		alignComponents(checkBoxes);
	}

	/** The components are enabled only while the button is selected. */
	public static void bindEnabled(AbstractButton button, Component[] components) {
		Runnable update = () -> {
			for (Component c : components)
				if (c != null) c.setEnabled(button.isSelected() && button.isEnabled());
		};
		button.addItemListener(e -> update.run());
		button.addPropertyChangeListener("enabled", e -> update.run());
		update.run();
	}

	public static void installLinkedTips(AbstractButton button, Component[] components) {
		bindEnabled(button, components);
	}

	/**
	 * Collects the components of a container tree whose class is the named class (all components for
	 * null) into the vector.
	 */
	public static void collectComponents(Container parent, Vector list, String className) {
		if (parent == null) return;
		for (Component c : parent.getComponents()) {
			if (className == null || c.getClass().getName().equals(className)) list.add(c);
			if (c instanceof Container) collectComponents((Container) c, list, className);
		}
	}

	/** Collects the menu items of a menu bar or menu (and its sub menus) whose class is the named one. */
	public static void collectMenuItems(MenuElement menu, Vector list, String className) {
		for (MenuElement e : menu.getSubElements()) {
			Component c = e.getComponent();
			if (c instanceof JMenuItem && (className == null || c.getClass().getName().equals(className))) list.add(c);
			collectMenuItems(e, list, className);
		}
	}

	public static void collectMenuItems(JMenuBar bar, Vector list, String className) {
		collectMenuItems((MenuElement) bar, list, className);
	}

	public static void collectMenuItems(JMenu menu, Vector list, String className) {
		collectMenuItems((MenuElement) menu, list, className);
	}

	/** Enables or disables a container and everything in it. */
	public static void setEnabledRecursive(Container container, boolean enabled) {
		if (container == null) return;
		container.setEnabled(enabled);
		for (Component c : container.getComponents()) {
			if (c instanceof Container) setEnabledRecursive((Container) c, enabled);
			else c.setEnabled(enabled);
		}
	}

	public static void setEnabledRecursively(Container container, boolean enabled) {
		setEnabledRecursive(container, enabled);
	}

	// ---- text fields

	/** A popup menu with cut, copy, paste and select all on the field. */
	public static void installEditSupport(JTextComponent field) {
		if (field == null || field.getClientProperty("BalloonTips.edit") != null) return;
		field.putClientProperty("BalloonTips.edit", Boolean.TRUE);
		JPopupMenu menu = new JPopupMenu();
		addEditItem(menu, field, new DefaultEditorKit.CutAction(), "Cut", true);
		addEditItem(menu, field, new DefaultEditorKit.CopyAction(), "Copy", false);
		addEditItem(menu, field, new DefaultEditorKit.PasteAction(), "Paste", true);
		menu.addSeparator();
		JMenuItem all = new JMenuItem("Select All");
		all.addActionListener(e -> {
			field.requestFocusInWindow();
			field.selectAll();
		});
		menu.add(all);
		menu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
				boolean selection = field.getSelectionStart() != field.getSelectionEnd();
				menu.getComponent(0).setEnabled(selection && field.isEditable() && field.isEnabled());
				menu.getComponent(1).setEnabled(selection);
				menu.getComponent(2).setEnabled(field.isEditable() && field.isEnabled());
			}

			@Override
			public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
			}

			@Override
			public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
			}
		});
		field.setComponentPopupMenu(menu);
	}

	private static void addEditItem(JPopupMenu menu, JTextComponent field, javax.swing.Action action, String text, boolean edits) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(e -> {
			field.requestFocusInWindow();
			action.actionPerformed(new java.awt.event.ActionEvent(field, java.awt.event.ActionEvent.ACTION_PERFORMED, text));
		});
		menu.add(item);
	}

	public static void install(JTextField field) {
		installEditSupport(field);
	}

	public static void registerField(JTextField field) {
		installEditSupport(field);
	}

	public static void decorateTextField(JTextField field) {
		installEditSupport(field);
	}

	public static void installFieldSupport(JTextField field) {
		installEditSupport(field);
	}

	public static void prepareTextField(JTextField field) {
		installEditSupport(field);
	}

	/** Enter in any of the fields clicks the button (a form's save button) while it is enabled. */
	public static void bindButtonToFields(JButton button, JTextField[] fields) {
		if (button == null || fields == null) return;
		for (JTextField f : fields) {
			if (f == null) continue;
			f.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "BalloonTips.click");
			f.getActionMap().put("BalloonTips.click", new javax.swing.AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (button.isEnabled() && button.isShowing()) button.doClick();
				}
			});
		}
	}

	public static void registerFields(JButton button, JTextField[] fields) {
		bindButtonToFields(button, fields);
	}

	public static void attachAutoFill(JButton button, JTextField[] fields) {
		bindButtonToFields(button, fields);
	}

	public static void bindHelpButton(JButton button, JTextField[] fields) {
		bindButtonToFields(button, fields);
	}

	public static void bindToFields(JButton button, JTextField[] fields) {
		bindButtonToFields(button, fields);
	}

	public static void bindSaveButton(JButton button, JTextField[] fields) {
		bindButtonToFields(button, fields);
	}

	public static void installForButton(JButton button, JTextField[] fields) {
		bindButtonToFields(button, fields);
	}

	/**
	 * Lets the field take numbers only: digits and a sign, and with fractions also the decimal
	 * separators.
	 */
	public static void setDecimalInput(JTextField field, boolean fractions) {
		((AbstractDocument) field.getDocument()).setDocumentFilter(new NumberFilter.CharacterFilter(fractions));
	}

	public static void setFractionsAllowed(JTextField field, boolean fractions) {
		setDecimalInput(field, fractions);
	}

	/**
	 * Checks the field's text with the validator on every change and shows invalid text (not empty
	 * text) with a red background.
	 */
	public static void installValidator(JTextComponent field, TextValidator validator) {
		if (field == null || validator == null) return;
		Color normal = field.getBackground();
		Runnable check = () -> {
			boolean bad = !field.getText().isEmpty() && !isHintShown(field) && !validator.validate(field);
			field.setBackground(bad ? INVALID_BACKGROUND : normal);
		};
		field.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				SwingUtilities.invokeLater(check);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				SwingUtilities.invokeLater(check);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		check.run();
	}

	public static void attach(JTextComponent field, TextValidator validator) {
		installValidator(field, validator);
	}

	public static void setInputFilter(JTextField field, TextValidator validator) {
		installValidator(field, validator);
	}

	public static void installFilter(JTextField field, TextValidator validator) {
		installValidator(field, validator);
	}

	/**
	 * Shows the hint in grey in the field while it is empty and has no focus (drawn over the empty
	 * field; the field's text stays empty).
	 */
	public static void setHint(JTextComponent field, String hint) {
		if (field == null || hint == null) return;
		hints.add(hint);
		boolean installed = field.getClientProperty("BalloonTips.hint") != null;
		field.putClientProperty("BalloonTips.hint", hint);
		if (!installed) {
			Border inner = field.getBorder();
			field.setBorder(new Border() {
				@Override
				public void paintBorder(Component c, java.awt.Graphics g, int x, int y, int width, int height) {
					if (inner != null) inner.paintBorder(c, g, x, y, width, height);
					if (!isHintShown(field)) return;
					Insets in = field.getInsets();
					java.awt.Graphics2D g2 = (java.awt.Graphics2D) g.create();
					g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					g2.setColor(HINT_FOREGROUND);
					g2.setFont(field.getFont());
					java.awt.FontMetrics fm = g2.getFontMetrics();
					int ty = y + in.top + (height - in.top - in.bottom - fm.getHeight()) / 2 + fm.getAscent();
					g2.clipRect(x + in.left, y + in.top, width - in.left - in.right, height - in.top - in.bottom);
					g2.drawString((String) field.getClientProperty("BalloonTips.hint"), x + in.left + 2, ty);
					g2.dispose();
				}

				@Override
				public Insets getBorderInsets(Component c) {
					return inner != null ? inner.getBorderInsets(c) : new Insets(2, 2, 2, 2);
				}

				@Override
				public boolean isBorderOpaque() {
					return inner != null && inner.isBorderOpaque();
				}
			});
			field.addFocusListener(new java.awt.event.FocusAdapter() {
				@Override
				public void focusGained(java.awt.event.FocusEvent e) {
					field.repaint();
				}

				@Override
				public void focusLost(java.awt.event.FocusEvent e) {
					field.repaint();
				}
			});
		}
		field.repaint();
	}

	public static void installHint(JTextComponent field, String hint) {
		setHint(field, hint);
	}

	/** @return true if the text is a hint that a field shows */
	public static boolean isHint(String text) {
		return text != null && hints.contains(text);
	}

	/** @return true if the field shows its hint now (it is empty and has no focus) */
	public static boolean isHintShown(JTextComponent field) {
		return field != null && field.getClientProperty("BalloonTips.hint") != null && field.getText().isEmpty()
				&& !field.isFocusOwner();
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty() || isHint(text);
	}

	// ---- lists

	/** Double click (or Enter) on an item of the lists clicks the button. */
	public static void register(AbstractButton button, JList[] lists) {
		for (JList list : lists) {
			list.addMouseListener(new java.awt.event.MouseAdapter() {
				@Override
				public void mouseClicked(java.awt.event.MouseEvent e) {
					if (e.getClickCount() == 2 && list.locationToIndex(e.getPoint()) >= 0 && button.isEnabled()) button.doClick();
				}
			});
			list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "BalloonTips.click");
			list.getActionMap().put("BalloonTips.click", new javax.swing.AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (button.isEnabled() && list.getSelectedIndex() >= 0) button.doClick();
				}
			});
		}
	}

	// ---- menus, tool bar, popups

	/**
	 * Adds a check box item to the menu that shows and hides the component.
	 * @return the item, selected when the component is visible
	 */
	public static JCheckBoxMenuItem addVisibilityToggle(JMenu menu, JComponent component, String caption) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(caption, component.isVisible());
		item.addActionListener(e -> component.setVisible(item.isSelected()));
		menu.add(item);
		return item;
	}

	/**
	 * Shows or hides the tool bar as the view item says, and makes the labels item show or hide the
	 * captions of the tool bar components; the labels item goes into the tool bar's popup menu.
	 */
	public static void configureToolBar(JToolBar toolBar, JCheckBoxMenuItem viewItem, JCheckBoxMenuItem labelsItem, boolean labelsVisible) {
		toolBar.setVisible(viewItem.isSelected());
		labelsItem.setSelected(labelsVisible);
		setToolBarCaptionsVisible(toolBar, labelsVisible);
		if (labelsItem.getClientProperty("BalloonTips.toolBar") == null) {
			labelsItem.putClientProperty("BalloonTips.toolBar", toolBar);
			labelsItem.addActionListener(e -> setToolBarCaptionsVisible(toolBar, labelsItem.isSelected()));
			if (labelsItem.getText() == null || labelsItem.getText().isEmpty()) labelsItem.setText("Show Labels");
			JPopupMenu popup = toolBar.getComponentPopupMenu();
			if (popup != null) popup.add(labelsItem);
		}
	}

	public static void setToolBarCaptionsVisible(JToolBar toolBar, boolean visible) {
		for (Component c : toolBar.getComponents())
			if (c instanceof ToolBarComponent) ((ToolBarComponent) c).setCaptionVisible(visible);
		toolBar.revalidate();
		toolBar.repaint();
	}

	/** @return the button in the tool bar (also inside tool bar components) with that action command, or null */
	public static AbstractButton findButton(Container toolBar, String actionCommand) {
		if (toolBar == null || actionCommand == null) return null;
		for (Component c : toolBar.getComponents()) {
			if (c instanceof AbstractButton && !(c instanceof LinkButton) && actionCommand.equals(((AbstractButton) c).getActionCommand()))
				return (AbstractButton) c;
			if (c instanceof Container && !(c instanceof AbstractButton)) {
				AbstractButton b = findButton((Container) c, actionCommand);
				if (b != null) return b;
			}
		}
		return null;
	}

	/** @return the tool bar component that holds the button with that action command, or null */
	public static ToolBarComponent findToolBarComponent(JToolBar toolBar, String actionCommand) {
		for (Component c : toolBar.getComponents())
			if (c instanceof ToolBarComponent && findButton((Container) c, actionCommand) != null) return (ToolBarComponent) c;
		return null;
	}

	/** The popup menu opens on the component and on everything in it. */
	public static void setPopupMenu(JComponent component, JPopupMenu popup) {
		component.setComponentPopupMenu(popup);
		inheritPopup(component);
	}

	private static void inheritPopup(Container c) {
		for (Component child : c.getComponents())
			if (child instanceof JComponent) {
				JComponent j = (JComponent) child;
				if (j.getComponentPopupMenu() == null) j.setInheritsPopupMenu(true);
				inheritPopup(j);
			}
	}

	/**
	 * A small close button inside the menu item (at its right end); the caller adds what it does.
	 */
	public static JButton createCloseButton(JMenuItem item) {
		JButton b = new JButton("\u2715");
		b.setMargin(new Insets(0, 2, 0, 2));
		b.setFont(b.getFont().deriveFont(Font.PLAIN, Math.max(9f, b.getFont().getSize2D() - 2)));
		b.setFocusable(false);
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		item.setLayout(new BorderLayout());
		item.add(b, BorderLayout.EAST);
		Dimension d = item.getPreferredSize();
		item.setPreferredSize(new Dimension(d.width + b.getPreferredSize().width + 4, d.height));
		return b;
	}

	/** Adds help items (F1 shortcut and the like) of the application to the dialog's key bindings. */
	public static void attachHelpItems(JDialog dialog, JMenuItem[] items) {
		attachHelpItems(dialog.getRootPane(), items);
	}

	public static void attachHelpItems(JFrame frame, JMenuItem[] items) {
		attachHelpItems(frame.getRootPane(), items);
	}

	private static void attachHelpItems(JRootPane root, JMenuItem[] items) {
		if (items == null) return;
		for (JMenuItem item : items) {
			if (item == null || item.getAccelerator() == null) continue;
			String key = "BalloonTips.item." + item.getActionCommand();
			root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(item.getAccelerator(), key);
			root.getActionMap().put(key, new javax.swing.AbstractAction() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (item.isEnabled()) item.doClick(0);
				}
			});
		}
	}

	/** A menu of common window sizes up to the screen size; a choice resizes and centres the window. */
	public static void populateResolutionsMenu(JMenu menu, JFrame frame) {
		int[][] sizes = { { 800, 600 }, { 1024, 768 }, { 1280, 720 }, { 1280, 800 }, { 1280, 1024 }, { 1366, 768 },
				{ 1440, 900 }, { 1600, 900 }, { 1680, 1050 }, { 1920, 1080 }, { 1920, 1200 }, { 2560, 1440 } };
		Rectangle screen = GraphicsEnvironment.isHeadless() ? new Rectangle(0, 0, 1920, 1200)
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		for (int[] s : sizes) {
			if (s[0] > screen.width || s[1] > screen.height) continue;
			JMenuItem item = new JMenuItem(s[0] + " x " + s[1]);
			item.addActionListener(e -> {
				frame.setExtendedState(JFrame.NORMAL);
				frame.setSize(s[0], s[1]);
				frame.setLocation(screen.x + (screen.width - s[0]) / 2, screen.y + (screen.height - s[1]) / 2);
			});
			menu.add(item);
		}
	}

	public static boolean isHighResolution() {
		return !GraphicsEnvironment.isHeadless() && Toolkit.getDefaultToolkit().getScreenResolution() > 120;
	}

	// ---- images

	/** @return the image in the bytes, null if they hold none */
	public static ImageIcon createIcon(byte[] data) {
		return data == null ? null : createIcon(new ByteArrayInputStream(data));
	}

	public static ImageIcon createIcon(InputStream in) {
		try {
			BufferedImage img = ImageIO.read(in);
			return img != null ? new ImageIcon(img) : null;
		} catch (Exception ex) {
			return null;
		}
	}

	public static ImageIcon createImageIcon(byte[] data) {
		return createIcon(data);
	}

	public static ImageIcon toImageIcon(byte[] data) {
		return createIcon(data);
	}

	public static ImageIcon loadIcon(FileObject file) {
		try (InputStream in = file.getContent().getInputStream()) {
			return createIcon(in);
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * @return the icon scaled (keeping its proportions) to fit a square of that size, null for null
	 */
	public static ImageIcon scaleIcon(ImageIcon icon, int size) {
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) return icon;
		if (icon.getIconWidth() == size && icon.getIconHeight() <= size || icon.getIconHeight() == size && icon.getIconWidth() <= size)
			return icon;
		Dimension d = fit(icon.getIconWidth(), icon.getIconHeight(), size, size);
		return new ImageIcon(scaled(icon.getImage(), d.width, d.height));
	}

	public static ImageIcon resizeIcon(ImageIcon icon, int size) {
		return scaleIcon(icon, size);
	}

	public static ImageIcon scale(ImageIcon icon, int size) {
		return scaleIcon(icon, size);
	}

	/** @return the image scaled to fit width x height, keeping its proportions */
	public static Image scaleImage(Image image, Component observer, int width, int height) {
		if (image == null) return null;
		int w = image.getWidth(observer), h = image.getHeight(observer);
		if (w <= 0 || h <= 0 || width <= 0 || height <= 0) return image;
		Dimension d = fit(w, h, width, height);
		return scaled(image, d.width, d.height);
	}

	private static Dimension fit(int w, int h, int maxW, int maxH) {
		double f = Math.min((double) maxW / w, (double) maxH / h);
		return new Dimension(Math.max(1, (int) Math.round(w * f)), Math.max(1, (int) Math.round(h * f)));
	}

	private static BufferedImage scaled(Image image, int w, int h) {
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(image, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	/** @return width x height scaled to the given width */
	public static Dimension scaleToWidth(int width, int height, int newWidth) {
		if (width <= 0) return new Dimension(newWidth, height);
		return new Dimension(newWidth, (int) Math.round((double) height * newWidth / width));
	}

	public static Dimension fitSize(int width, int height, int newWidth) {
		return scaleToWidth(width, height, newWidth);
	}

	/** @return the icon scaled to the size and made pale, as a background image */
	public static ImageIcon createBackground(ImageIcon icon, int size) {
		if (icon == null) return null;
		ImageIcon small = scaleIcon(icon, size);
		BufferedImage out = new BufferedImage(small.getIconWidth(), small.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.setComposite(java.awt.AlphaComposite.getInstance(java.awt.AlphaComposite.SRC_OVER, 0.25f));
		g.drawImage(small.getImage(), 0, 0, null);
		g.dispose();
		return new ImageIcon(out);
	}

	/** @return the image as a BufferedImage (a copy if it is none), null for null */
	public static BufferedImage toBufferedImage(Image image) {
		if (image == null) return null;
		if (image instanceof BufferedImage) return (BufferedImage) image;
		Image loaded = new ImageIcon(image).getImage();
		int w = Math.max(1, loaded.getWidth(null)), h = Math.max(1, loaded.getHeight(null));
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(loaded, 0, 0, null);
		g.dispose();
		return out;
	}

	public static BufferedImage toBufferedImage(Icon icon) {
		if (icon == null) return null;
		if (icon instanceof ImageIcon) return toBufferedImage(((ImageIcon) icon).getImage());
		BufferedImage out = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		icon.paintIcon(null, g, 0, 0);
		g.dispose();
		return out;
	}

	public static BufferedImage toImage(Image image) {
		return toBufferedImage(image);
	}

	public static BufferedImage toImage(Icon icon) {
		return toBufferedImage(icon);
	}

	/** @return a new image with the content of the given one */
	public static BufferedImage createImage(Image image) {
		BufferedImage src = toBufferedImage(image);
		if (src == null) return null;
		BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = out.createGraphics();
		g.drawImage(src, 0, 0, null);
		g.dispose();
		return out;
	}

	/** @return file types for the images ImageIO reads, for open dialogs */
	public static Vector getImageFileFilters() {
		Vector v = new Vector();
		v.add(new FileType(new String[] { "png", "jpg", "jpeg", "gif", "bmp", "wbmp" }, text("IMAGE_ALL"), true, "FilterImages"));
		v.add(new FileType(new String[] { "png" }, text("IMAGE_PNG"), true, "FilterImagePNG"));
		v.add(new FileType(new String[] { "jpg", "jpeg" }, text("IMAGE_JPEG"), true, "FilterImageJPEG"));
		v.add(new FileType(new String[] { "gif" }, text("IMAGE_GIF"), true, "FilterImageGIF"));
		v.add(new FileType(new String[] { "bmp" }, text("IMAGE_BMP"), true, "FilterImageBMP"));
		v.add(new FileType(new String[] { "wbmp" }, text("IMAGE_WBMP"), true, "FilterImageWBMP"));
		return v;
	}

	private static String text(String key) {
		return TextResources.getText(BalloonTips.class, key);
	}

	public static Vector getFileTypes() {
		return getImageFileFilters();
	}

	// ---- clipboard, files

	public static void copyToClipboard(String text) {
		StringSelection s = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
	}

	/** @return true if the clipboard holds text in any form */
	public static boolean hasClipboardData(Clipboard clipboard) {
		try {
			for (DataFlavor f : clipboard.getAvailableDataFlavors())
				if (f.isFlavorTextType() || "text".equals(f.getPrimaryType())) return true;
		} catch (IllegalStateException ex) {
			// clipboard busy
		}
		return false;
	}

	public static boolean hasData(Clipboard clipboard) {
		return hasClipboardData(clipboard);
	}

	/** Opens the file with the program the desktop has for it; a failure is shown in the status bar. */
	public static void openFile(File file, Component parent, StatusBar statusBar) {
		try {
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN))
				throw new UnsupportedOperationException("Opening files is not supported on this desktop");
			Desktop.getDesktop().open(file);
		} catch (Exception ex) {
			String msg = file + ": " + (ex.getMessage() != null ? ex.getMessage() : ex.toString());
			if (statusBar != null) statusBar.showMessage(msg, com.lf.commons.gui.status.StatusLevel.ERROR, 15000);
			else javax.swing.JOptionPane.showMessageDialog(parent, msg, UIManager.getString("OptionPane.messageDialogTitle"),
					javax.swing.JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void showDirectory(File directory, Component parent, StatusBar statusBar) {
		openFile(directory, parent, statusBar);
	}
}
