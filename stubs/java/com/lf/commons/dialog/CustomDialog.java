/*
 * Stand-in for the framework type com.lf.commons.dialog.CustomDialog, which is not available here.
 * A modal Swing dialog around a main component: optional header text, the component, an optional footer
 * hint, a row of buttons (custom buttons, OK, Cancel, Help), an optional flag check box and a status bar.
 * execute() shows it and returns 1 for OK and 0 for Cancel or close. The other dialogs of this package
 * build on it. As a unit it keeps its bounds, and hands configuration on to its main component.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.ConfigurationUnit;
import com.lf.commons.util.ArrayUtils;
import com.lf.commons.wizard.page.CheckBoxPage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CustomDialog extends JDialog implements ActionListener, ConfigurableUnit {

	public static final int EXIT_CANCEL = 0;
	public static final int EXIT_OK = 1;

	protected int exitButton = EXIT_CANCEL;
	private JComponent mainComponent;
	private final JPanel mainHolder = new JPanel(new BorderLayout());
	private final JLabel headerLabel = new JLabel();
	private final JLabel footerLabel = new JLabel();
	private final JPanel footerPanel = new JPanel(new BorderLayout());
	private final JPanel leftButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
	private final JPanel rightButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
	private final JCheckBox flagBox = new JCheckBox();
	private final JButton buttonOK = new JButton(UIManager.getString("OptionPane.okButtonText"));
	private final JButton buttonCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	private final JButton buttonHelp = new JButton("Help");
	private final StatusBar statusBar = new StatusBar();
	private String helpID;
	private DockingManager dockingManager;

	public CustomDialog(Window owner, String title) {
		super(owner, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(getCloseButton());
			}
		});

		headerLabel.setFont(headerLabel.getFont().deriveFont(Font.BOLD));
		headerLabel.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
		headerLabel.setVisible(false);
		footerLabel.setBorder(BorderFactory.createEmptyBorder(4, 10, 4, 10));
		footerPanel.add(footerLabel, BorderLayout.CENTER);
		footerPanel.setVisible(false);
		setShowBorder(true);

		flagBox.setVisible(false);
		leftButtons.add(flagBox);
		rightButtons.add(buttonOK);
		rightButtons.add(buttonCancel);
		rightButtons.add(buttonHelp);
		buttonHelp.setVisible(false);
		buttonOK.addActionListener(this);
		buttonCancel.addActionListener(this);
		buttonHelp.addActionListener(this);
		getRootPane().setDefaultButton(buttonOK);

		JPanel buttonBar = new JPanel(new BorderLayout());
		buttonBar.setBorder(BorderFactory.createEmptyBorder(6, 5, 6, 5));
		buttonBar.add(leftButtons, BorderLayout.WEST);
		buttonBar.add(rightButtons, BorderLayout.EAST);

		JPanel south = new JPanel(new BorderLayout());
		south.add(footerPanel, BorderLayout.NORTH);
		south.add(buttonBar, BorderLayout.CENTER);
		south.add(statusBar, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(headerLabel, BorderLayout.NORTH);
		getContentPane().add(mainHolder, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(500, 400);
	}

	/**
	 * A dialog showing the given component.
	 * @param header text above the component, or null
	 * @param footer hint below the component, or null
	 */
	public static CustomDialog createDialog(Component parent, String title, String header, String footer, JComponent main) {
		CustomDialog d = new CustomDialog(DialogUtils.getWindowParent(parent), title);
		d.setHeaderText(header);
		d.setFooterText(footer);
		d.setMainComponent(main);
		return d;
	}

	/** A dialog whose main component is a check box page (getMainComponent()). */
	public static CustomDialog createCheckBoxDialog(Component parent, String title, String header, String footer) {
		return createDialog(parent, title, header, footer, new CheckBoxPage());
	}

	/** A dialog whose main component is a scroll pane holding a text area. */
	public static CustomDialog createPlainTextDialog(Component parent, String title, String header, String footer) {
		JTextArea area = new JTextArea();
		area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, area.getFont().getSize()));
		return createDialog(parent, title, header, footer, new JScrollPane(area));
	}

	public void setMainComponent(JComponent main) {
		if (mainComponent != null)
			mainHolder.remove(mainComponent);
		mainComponent = main;
		if (main != null)
			mainHolder.add(main, BorderLayout.CENTER);
		mainHolder.revalidate();
	}

	public JComponent getMainComponent() {
		return mainComponent;
	}

	public void setHeaderText(String text) {
		headerLabel.setText(text);
		headerLabel.setVisible(text != null);
	}

	public void setFooterText(String text) {
		footerLabel.setText(text);
		footerPanel.setVisible(text != null);
	}

	/** Shows or hides the footer hint line. */
	public void setVisibleFooter(boolean visible) {
		footerPanel.setVisible(visible && footerLabel.getText() != null);
	}

	/** With a border, the main component gets a margin and an etched line around it. */
	public void setShowBorder(boolean show) {
		mainHolder.setBorder(show ? BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5),
				BorderFactory.createEtchedBorder()) : null);
	}

	public JButton getButtonOK() {
		return buttonOK;
	}

	public JButton getButtonCancel() {
		return buttonCancel;
	}

	/**
	 * Adds a button to the button row: at the right, before OK, for SwingConstants.RIGHT, else at the left.
	 * The dialog listens to it; a press closes the dialog with the button's index among the custom buttons
	 * plus 2 unless the caller removes the dialog as listener and handles it.
	 */
	public AbstractButton addCustomButton(String text, String tooltip, int position, int mnemonic) {
		JButton b = new JButton(text);
		b.setToolTipText(tooltip);
		if (mnemonic != 0)
			b.setMnemonic(mnemonic);
		b.addActionListener(this);
		if (position == SwingConstants.RIGHT)
			rightButtons.add(b, 0);
		else
			leftButtons.add(b);
		customButtons.add(b);
		rightButtons.revalidate();
		leftButtons.revalidate();
		return b;
	}

	private final List<AbstractButton> customButtons = new ArrayList<>();

	/** Puts a button at the end of the right-hand row, before Help. */
	protected void addToButtonRow(AbstractButton b) {
		rightButtons.add(b, rightButtons.getComponentZOrder(buttonHelp));
		rightButtons.revalidate();
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	/** Shows the flag check box at the left of the buttons. */
	public void setFlagText(String text, boolean selected) {
		flagBox.setText(text);
		flagBox.setSelected(selected);
		flagBox.setVisible(text != null);
	}

	public boolean isFlagSelected() {
		return flagBox.isSelected();
	}

	public void setFlagSelected(boolean selected) {
		flagBox.setSelected(selected);
	}

	public void hideFlag() {
		flagBox.setVisible(false);
	}

	public void setHelpID(String helpID) {
		this.helpID = helpID;
		buttonHelp.setVisible(helpID != null);
	}

	public void setDockingManager(DockingManager dockingManager) {
		this.dockingManager = dockingManager;
	}

	public DockingManager getDockingManager() {
		return dockingManager;
	}

	/** The key closes the dialog as Cancel does. */
	public void allowEscapeOnKeyStroke(int keyCode) {
		String name = "closeOnKey" + keyCode;
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), name);
		getRootPane().getActionMap().put(name, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				close(getCloseButton());
			}
		});
	}

	/** The exit code given when the dialog is closed without a button. */
	protected int getCloseButton() {
		return EXIT_CANCEL;
	}

	/**
	 * Shows the dialog (modal) and returns how it was left: 1 OK, 0 Cancel or closed; subclasses give
	 * their own codes.
	 */
	public int execute() {
		exitButton = getCloseButton();
		if (SwingUtilities.isEventDispatchThread()) {
			setVisible(true);
			return exitButton;
		}
		// called from another thread (a device's), the dialog is laid out and shown on the event thread: a layout
		// off it waits for a document's lock that the event thread holds while it waits for the tree lock
		try {
			SwingUtilities.invokeAndWait(() -> setVisible(true));
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException ex) {
			throw new IllegalStateException(ex.getCause());
		}
		return exitButton;
	}

	/** The code of the last execute(). */
	public int getExitButton() {
		return exitButton;
	}

	/** Ends the dialog with the given code. */
	protected void close(int code) {
		exitButton = code;
		setVisible(false);
	}

	/** Called for OK; a subclass that checks input returns false to keep the dialog open. */
	protected boolean confirm() {
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		Object src = e.getSource();
		if (src == buttonOK) {
			if (confirm())
				close(EXIT_OK);
		} else if (src == buttonCancel) {
			close(EXIT_CANCEL);
		} else if (src == buttonHelp) {
			if (helpID != null)
				ArrayUtils.openHelp(helpID);
		} else {
			int i = customButtons.indexOf(src);
			if (i >= 0)
				close(i + 2);
		}
	}

	// ConfigurableUnit: the bounds of the dialog; the main component keeps its own settings.

	public void configureUnit(String path, Configuration config) {
		Rectangle r = getBounds();
		r.x = readInt(config, path + ":bounds.x", r.x);
		r.y = readInt(config, path + ":bounds.y", r.y);
		r.width = readInt(config, path + ":bounds.width", r.width);
		r.height = readInt(config, path + ":bounds.height", r.height);
		if (DialogUtils.isOnScreen(r))
			setBounds(r);
		if (mainComponent instanceof ConfigurationUnit)
			((ConfigurationUnit) mainComponent).configureUnit(path, config);
	}

	public void storeUnit(String path, Configuration config) {
		Rectangle r = getBounds();
		try {
			config.setInt(path + ":bounds.x", r.x);
			config.setInt(path + ":bounds.y", r.y);
			config.setInt(path + ":bounds.width", r.width);
			config.setInt(path + ":bounds.height", r.height);
		} catch (Exception ex) {
			// the configuration refused the values; the dialog keeps working
		}
		if (mainComponent instanceof ConfigurationUnit)
			((ConfigurationUnit) mainComponent).storeUnit(path, config);
	}

	static int readInt(Configuration config, String key, int def) {
		try {
			return config.contains(key) ? config.getInt(key, def) : def;
		} catch (Exception ex) {
			return def;
		}
	}
}
