/*
 * Stand-in for the framework type com.lf.commons.dialog.ChoiceDialog, which is not available here.
 * A message dialog (error, warning, information or question icon) with the buttons the caller adds, in
 * that order, and an optional "don't show again" flag. execute() returns the index of the pressed button;
 * closing or the escape key counts as the first Cancel button added, or -1 if there is none.
 */
package com.lf.commons.dialog;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.BackgroundTaskManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;

public class ChoiceDialog extends CustomDialog {

	/** Kinds of standard buttons for addButton(int), with JOptionPane's numbering where it has one. */
	public static final int BUTTON_OK = 0;
	public static final int BUTTON_NO = 1;
	public static final int BUTTON_CANCEL = 2;
	public static final int BUTTON_YES = 3;
	public static final int BUTTON_CONTINUE = 8;
	public static final int BUTTON_RETRY = 9;
	public static final int BUTTON_CLOSE = 11;

	private final JTextPane message = new JTextPane();
	private final List<JButton> buttons = new ArrayList<>();
	private int cancelIndex = -1;

	public ChoiceDialog(Window owner, String title, Icon icon) {
		super(owner, title);
		getButtonOK().getParent().remove(getButtonOK());
		getButtonCancel().getParent().remove(getButtonCancel());
		getRootPane().setDefaultButton(null);

		message.setEditable(false);
		message.setOpaque(false);
		message.setContentType("text/html");
		JScrollPane scroll = new JScrollPane(message);
		scroll.setBorder(null);
		scroll.setOpaque(false);
		scroll.getViewport().setOpaque(false);
		JPanel panel = new JPanel(new BorderLayout(12, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		JLabel iconLabel = new JLabel(icon);
		iconLabel.setVerticalAlignment(JLabel.TOP);
		panel.add(iconLabel, BorderLayout.WEST);
		panel.add(scroll, BorderLayout.CENTER);
		setShowBorder(false);
		setMainComponent(panel);
		setSize(440, 200);
	}

	private static ChoiceDialog create(Component parent, String titleKey, String iconKey) {
		Window owner = DialogUtils.getWindowParent(parent);
		if (owner == null)
			owner = DialogUtils.getActiveWindow(null);
		return new ChoiceDialog(owner, UIManager.getString(titleKey), UIManager.getIcon(iconKey));
	}

	public static ChoiceDialog createAskingDialog(Component parent) {
		return create(parent, "OptionPane.titleText", "OptionPane.questionIcon");
	}

	public static ChoiceDialog createErrorDialog(Component parent) {
		return create(parent, "OptionPane.messageDialogTitle", "OptionPane.errorIcon");
	}

	public static ChoiceDialog createInfoDialog(Component parent) {
		return create(parent, "OptionPane.messageDialogTitle", "OptionPane.informationIcon");
	}

	public static ChoiceDialog createWarningDialog(Component parent) {
		return create(parent, "OptionPane.messageDialogTitle", "OptionPane.warningIcon");
	}

	/**
	 * Asks whether to exit although tasks are still running; on yes the running tasks are cancelled.
	 * @return true to go on exiting
	 */
	public static boolean showActiveTasksDialog(DockingManager dm, StatusBar statusBar, BackgroundTaskManager manager) {
		StringBuilder names = new StringBuilder();
		for (BackgroundTask t : manager.getTasks())
			if (!t.isFinished())
				names.append("<li>").append(escape(t.getName())).append("</li>");
		ChoiceDialog d = createWarningDialog(dm);
		d.setMessageText("<html>These tasks are still running:<ul>" + names + "</ul>Cancel them and exit?</html>");
		d.addButton(BUTTON_YES);
		d.addButton(BUTTON_CANCEL);
		d.setDefaultButton(1);
		if (d.execute() != 0)
			return false;
		manager.cancelAll();
		return true;
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The message; plain text or HTML (starting with &lt;html&gt;). */
	public void setMessageText(String text) {
		if (text != null && text.regionMatches(true, 0, "<html>", 0, 6))
			message.setText(text);
		else
			message.setText("<html>" + escape(text).replace("\n", "<br>") + "</html>");
		message.setFont(UIManager.getFont("Label.font"));
		message.setCaretPosition(0);
	}

	/** Adds a button with the given text; its index is the number of buttons added before it. */
	public JButton addButton(String text) {
		final JButton b = new JButton(text);
		final int index = buttons.size();
		b.addActionListener((ActionEvent e) -> close(index));
		buttons.add(b);
		addToButtonRow(b);
		return b;
	}

	/** Adds a standard button: BUTTON_OK, BUTTON_NO, BUTTON_CANCEL, BUTTON_YES, BUTTON_CONTINUE, BUTTON_RETRY or BUTTON_CLOSE. */
	public JButton addButton(int kind) {
		String text;
		switch (kind) {
		case BUTTON_OK:
			text = UIManager.getString("OptionPane.okButtonText");
			break;
		case BUTTON_NO:
			text = UIManager.getString("OptionPane.noButtonText");
			break;
		case BUTTON_CANCEL:
			text = UIManager.getString("OptionPane.cancelButtonText");
			break;
		case BUTTON_YES:
			text = UIManager.getString("OptionPane.yesButtonText");
			break;
		case BUTTON_CONTINUE:
			text = "Continue";
			break;
		case BUTTON_RETRY:
			text = "Retry";
			break;
		case BUTTON_CLOSE:
			text = "Close";
			break;
		default:
			throw new IllegalArgumentException("Unknown button kind " + kind);
		}
		if (kind == BUTTON_CANCEL && cancelIndex < 0)
			cancelIndex = buttons.size();
		return addButton(text);
	}

	/** The button pressed by the Enter key. */
	public void setDefaultButton(int index) {
		JButton b = buttons.get(index);
		getRootPane().setDefaultButton(b);
		b.requestFocusInWindow();
	}

	@Override
	protected int getCloseButton() {
		return cancelIndex;
	}
}
