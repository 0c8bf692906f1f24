/*
 * Builds the settings form of a network power switch and hands its fields to the caller, which
 * reads and writes them. Each row puts its label above its field in a single GridBag column. Two
 * rows hold four numbered socket boxes each, for the states applied on connect and on exit.
 * updateStates enables a row's boxes only while that row's check box is selected, and it runs
 * again after every change to the mask, the states or either check box. Once
 * installInputValidListener has been called, edits to the host or refresh field enable or disable
 * the connect and device buttons.
 */
package com.lf.battman.docking.io.power;

import com.lf.battman.core.BattmanApplication;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Options of a network power socket switch: host and password, refresh period, the socket states
 * to apply on connect and on exit, a connect button and a link to the device's own web page.
 */
public class PowerSwitchOptionsPanel extends JPanel {

	/**
	 * Password field whose text is handed on as characters.
	 */
	public static class PasswordField extends JPasswordField {
		public char[] getPasswordChars() {
			return getPassword();
		}
	}

	private final JTextField textFieldHost = new JTextField(15);
	private final PasswordField passwordField = new PasswordField();
	private final JTextField textFieldRefresh = new JTextField(5);
	private final JCheckBox checkBoxInitial = new JCheckBox();
	private final JCheckBox checkBoxExit = new JCheckBox();
	/**
	 * Four boxes per row, index 0 for socket 1. createStates fills them in the constructor, and
	 * every method that loops over them relies on that.
	 */
	private final JCheckBox[] initialStates = new JCheckBox[4];
	private final JCheckBox[] exitStates = new JCheckBox[4];
	private final JButton buttonConnect = new JButton();
	private final JButton buttonDevice = new JButton();
	/**
	 * Stays null until setDeviceURLProcessor is called, and the device button does nothing while
	 * it is null.
	 */
	private Consumer<ActionEvent> deviceURLProcessor = null;
	/**
	 * Guards installInputValidListener, so repeated calls do not attach a second listener that
	 * would validate twice on each edit.
	 */
	private boolean validListenerInstalled = false;

	@Translations(entries = {
		@I18nEntryAnnotation(key = "BORDER_TITLE", text = "Power Switch Settings"),
		@I18nEntryAnnotation(key = "LABEL_HOST", text = "Host name or IP address"),
		@I18nEntryAnnotation(key = "LABEL_PASSWORD", text = "Password"),
		@I18nEntryAnnotation(key = "LABEL_REFRESH", text = "Refresh every (seconds)"),
		@I18nEntryAnnotation(key = "CHECKBOX_INITIAL", text = "Switch sockets on connect"),
		@I18nEntryAnnotation(key = "CHECKBOX_EXIT", text = "Switch sockets on exit"),
		@I18nEntryAnnotation(key = "TOOLTIP_STATE", text = "Socket %socket% on"),
		@I18nEntryAnnotation(key = "BUTTON_CONNECT", text = "Connect"),
		@I18nEntryAnnotation(key = "BUTTON_DEVICE", text = "Open device page")
	})
	public PowerSwitchOptionsPanel() {
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(BattmanApplication.getText(PowerSwitchOptionsPanel.class, "BORDER_TITLE")));
		textFieldHost.setName("textFieldHost");
		passwordField.setName("passwordField");
		passwordField.setColumns(12);
		textFieldRefresh.setName("textFieldRefresh");
		checkBoxInitial.setName("checkBoxInitial");
		checkBoxExit.setName("checkBoxExit");
		checkBoxInitial.setText(BattmanApplication.getText(PowerSwitchOptionsPanel.class, "CHECKBOX_INITIAL"));
		checkBoxExit.setText(BattmanApplication.getText(PowerSwitchOptionsPanel.class, "CHECKBOX_EXIT"));
		buttonConnect.setText(BattmanApplication.getText(PowerSwitchOptionsPanel.class, "BUTTON_CONNECT"));
		buttonDevice.setText(BattmanApplication.getText(PowerSwitchOptionsPanel.class, "BUTTON_DEVICE"));
		// The processor is read when the button is clicked, so one set after construction still
		// takes effect.
		buttonDevice.addActionListener(e -> {
			if (deviceURLProcessor != null)
				deviceURLProcessor.accept(e);
		});
		addRow(0, new JLabel(BattmanApplication.getText(PowerSwitchOptionsPanel.class, "LABEL_HOST")), textFieldHost);
		addRow(1, new JLabel(BattmanApplication.getText(PowerSwitchOptionsPanel.class, "LABEL_PASSWORD")), passwordField);
		addRow(2, new JLabel(BattmanApplication.getText(PowerSwitchOptionsPanel.class, "LABEL_REFRESH")), textFieldRefresh);
		// createStates fills initialStates and exitStates here; setButtonEnabledMask at the end of
		// the constructor needs them.
		addRow(3, checkBoxInitial, createStates(initialStates, "initialState"));
		addRow(4, checkBoxExit, createStates(exitStates, "exitState"));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		buttons.add(buttonConnect);
		buttons.add(buttonDevice);
		// Row 5 takes grid rows 10 and 11, so the filler at grid row 12, with vertical weight 1,
		// sits below every row and takes the spare height.
		addRow(5, new JLabel(), buttons);
		// the rows keep to the top of the settings tab
		add(new JLabel(), new GridBagConstraints(0, 12, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		checkBoxInitial.addActionListener(e -> updateStates());
		checkBoxExit.addActionListener(e -> updateStates());
		// Mask 15 (binary 1111) shows all four sockets until a device reports which ones it has.
		// It also runs updateStates, so all boxes start disabled because both check boxes start
		// unselected.
		setButtonEnabledMask(15);
	}

	/**
	 * The label above its field, so the rows fit the narrow device window.
	 */
	private void addRow(int row, JComponent label, JComponent field) {
		// Row r takes grid rows 2r and 2r+1; for example, row 2 puts the refresh label at grid row
		// 4 and its field at grid row 5.
		add(label, new GridBagConstraints(0, 2 * row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 5, 0, 5), 0, 0));
		add(field, new GridBagConstraints(0, 2 * row + 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
	}

	private static JPanel createStates(JCheckBox[] states, String name) {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		for (int i = 0; i < states.length; i++) {
			states[i] = new JCheckBox(String.valueOf(i + 1));
			states[i].setName(name + (i + 1));
			// Box index i is labelled, named and described as socket i+1; for example, index 0 is
			// named initialState1 and its tooltip has the placeholder replaced by 1.
			states[i].setToolTipText(BattmanApplication.getTextReplaced(PowerSwitchOptionsPanel.class, "TOOLTIP_STATE",
				new String[] { "(%socket%)" }, new String[] { String.valueOf(i + 1) }));
			panel.add(states[i]);
		}
		return panel;
	}

	/**
	 * Bit n (from 0) set means the device has socket n+1, so its state boxes can be used.
	 */
	public void setButtonEnabledMask(int mask) {
		for (int i = 0; i < 4; i++) {
			// For example, mask 5 (binary 0101) shows sockets 1 and 3 and hides 2 and 4, and bits
			// above bit 3 are ignored. A hidden box keeps its selection, so getStates still
			// reports it.
			boolean present = (mask & (1 << i)) != 0;
			initialStates[i].setVisible(present);
			exitStates[i].setVisible(present);
		}
		updateStates();
	}

	private void updateStates() {
		for (int i = 0; i < 4; i++) {
			initialStates[i].setEnabled(checkBoxInitial.isSelected());
			exitStates[i].setEnabled(checkBoxExit.isSelected());
		}
	}

	public void setDeviceURLProcessor(Consumer<ActionEvent> processor) {
		this.deviceURLProcessor = processor;
	}

	public JTextField getTextFieldHost() {
		return textFieldHost;
	}

	public PasswordField getPasswordField() {
		return passwordField;
	}

	public JTextField getTextFieldRefresh() {
		return textFieldRefresh;
	}

	public JCheckBox getCheckBoxInitial() {
		return checkBoxInitial;
	}

	public JCheckBox getCheckBoxExit() {
		return checkBoxExit;
	}

	public JButton getButtonConnect() {
		return buttonConnect;
	}

	public void setInitialStates(boolean[] states) {
		setStates(initialStates, states);
	}

	public void setExitStates(boolean[] states) {
		setStates(exitStates, states);
	}

	public boolean[] getInitialStates() {
		return getStates(initialStates);
	}

	public boolean[] getExitStates() {
		return getStates(exitStates);
	}

	private void setStates(JCheckBox[] boxes, boolean[] states) {
		// Only as many values are copied as both arrays hold: a shorter array leaves the remaining
		// boxes unchanged, and a longer one has its extra values ignored.
		for (int i = 0; i < boxes.length && i < states.length; i++)
			boxes[i].setSelected(states[i]);
		updateStates();
	}

	private static boolean[] getStates(JCheckBox[] boxes) {
		// Always returns one value per box, four in all, hidden sockets included.
		boolean[] states = new boolean[boxes.length];
		for (int i = 0; i < boxes.length; i++)
			states[i] = boxes[i].isSelected();
		return states;
	}

	/**
	 * Checks the input again on every change of host or refresh period.
	 */
	public void installInputValidListener() {
		if (validListenerInstalled)
			return;
		validListenerInstalled = true;
		DocumentListener listener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				// The result is ignored here; the call is made for its effect on the two buttons.
				isInputValid();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				isInputValid();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				isInputValid();
			}
		};
		textFieldHost.getDocument().addDocumentListener(listener);
		textFieldRefresh.getDocument().addDocumentListener(listener);
	}

	/**
	 * Valid means a host is given and the refresh period is empty or a whole number of seconds.
	 * Connecting and the device page are enabled only then.
	 */
	public boolean isInputValid() {
		// A host made only of spaces counts as empty.
		boolean valid = !textFieldHost.getText().trim().isEmpty();
		String refresh = textFieldRefresh.getText().trim();
		if (!refresh.isEmpty())
			try {
				// "-1" parses but fails the check, while text such as "abc", "1.5" or a number
				// beyond int range throws, and the catch marks the input invalid.
				valid &= Integer.parseInt(refresh) >= 0;
			} catch (NumberFormatException ex) {
				valid = false;
			}
		// The buttons reflect the input only when this method runs, that is after a listened edit
		// or a direct call.
		buttonConnect.setEnabled(valid);
		buttonDevice.setEnabled(valid);
		return valid;
	}

}
