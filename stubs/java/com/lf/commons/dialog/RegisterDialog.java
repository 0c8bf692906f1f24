/*
 * Stand-in for the framework type com.lf.commons.dialog.RegisterDialog, which is not available here.
 * Registration: shows the state of the current licence and takes a licence key (pasted or loaded from a
 * file). A key is checked with the licence's own validation; no product key is available in this build,
 * so every key is refused, nothing is changed, and getLicenseManager() stays null after execute().
 * "Evaluation..." opens the evaluation dialog the settings provide ("EvaluateDialog").
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CoreApplication;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.DataEntry;
import com.lf.commons.license.License;
import com.lf.commons.settings.SettingsProvider;

import java.awt.BorderLayout;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

@Translations({ @I18nEntryAnnotation(key = "ENCRYPTED_SUFFIX", text = "Encrypted License Files") })
public class RegisterDialog extends CustomDialog {

	private final JLabel state = new JLabel();
	private final JTextArea key = new JTextArea();
	private License license;
	private License accepted;

	public RegisterDialog(Window owner) {
		super(owner, "Register");
		JPanel p = new JPanel(new BorderLayout(0, 8));
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		p.add(state, BorderLayout.NORTH);
		key.setLineWrap(true);
		JPanel keyPanel = new JPanel(new BorderLayout(0, 4));
		keyPanel.add(new JLabel("License key:"), BorderLayout.NORTH);
		keyPanel.add(new JScrollPane(key), BorderLayout.CENTER);
		p.add(keyPanel, BorderLayout.CENTER);
		setMainComponent(p);
		getButtonOK().setText("Register");
		AbstractButton load = addCustomButton("Load...", "Loads a license file", SwingConstants.LEFT, 0);
		load.removeActionListener(this);
		load.addActionListener(e -> loadKey());
		AbstractButton eval = addCustomButton("Evaluation...", "Requests an evaluation license", SwingConstants.LEFT, 0);
		eval.removeActionListener(this);
		eval.addActionListener(e -> evaluate());
	}

	/** The licence the dialog registers for. */
	public void setLicenseManager(License license) {
		this.license = license;
		accepted = null;
		key.setText("");
		state.setText(license == null ? "" : "License status: " + license.getDisplayName()
				+ (license.getLastError() != null ? " (" + license.getLastError() + ")" : ""));
	}

	/** The licence after a key was accepted in the last execute(), else null. */
	public License getLicenseManager() {
		return accepted;
	}

	@Override
	public int execute() {
		accepted = null;
		return super.execute();
	}

	private void loadKey() {
		JFileChooser chooser = new JFileChooser();
		chooser.addChoosableFileFilter(new FileNameExtensionFilter("License files (txt, pgp, asc)", "txt", "pgp", "asc"));
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			key.setText(new String(Files.readAllBytes(chooser.getSelectedFile().toPath()), StandardCharsets.UTF_8));
			key.setCaretPosition(0);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}

	private void evaluate() {
		Object settings = CoreApplication.getInstance().getSettings();
		Object dialog = settings instanceof SettingsProvider ? ((SettingsProvider) settings).getOptionValue("EvaluateDialog", null) : null;
		if (dialog instanceof EvaluationDialog)
			((EvaluationDialog) dialog).execute();
	}

	/** Checks the key on a licence of its own; the licence given is changed only if the key is valid. */
	@Override
	protected boolean confirm() {
		String text = key.getText().trim();
		if (text.isEmpty() || license == null)
			return false;
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		License check = new License();
		if (check.validate(data)) {
			license.validate(data);
			accepted = license;
			return true;
		}
		JOptionPane.showMessageDialog(this, "This license key is not valid: " + check.getLastError(), getTitle(),
				JOptionPane.ERROR_MESSAGE);
		return false;
	}

	/** The licence data given (each different one once) as text entries for a support report. */
	public static DataEntry[] getCompleteLicenseInfo(byte[] license, byte[] evaluation, byte[] marker, byte[] other) {
		List<DataEntry> entries = new ArrayList<>();
		List<byte[]> seen = new ArrayList<>();
		String[] names = { "License", "Evaluation License", "Marker", "Other License Data" };
		byte[][] all = { license, evaluation, marker, other };
		for (int i = 0; i < all.length; i++) {
			byte[] data = all[i];
			if (data == null || seen.stream().anyMatch(b -> java.util.Arrays.equals(b, data)))
				continue;
			seen.add(data);
			entries.add(new DataEntry(names[i], new String(data, StandardCharsets.UTF_8)));
		}
		return entries.toArray(new DataEntry[0]);
	}
}
