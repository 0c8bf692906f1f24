/*
 * Stand-in for the framework type com.lf.commons.dialog.SupportDataDialog, which is not available here.
 * Lets the user choose what goes into a support report: messages, attachments, licence information, log
 * files, status information and screen shots, each ticked or not, with a preview of the selected entry.
 * The user may add own messages and files. OK (Save) ends with exit button 1.
 */
package com.lf.commons.dialog;

import com.lf.commons.io.DataEntry;
import com.lf.commons.io.ds.FileDataSource;
import com.lf.commons.io.ds.ImageDataSource;
import com.lf.commons.io.ds.TextDataSource;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

public class SupportDataDialog extends CustomDialog {

	private static final String MESSAGE = "Message", ATTACHMENT = "Attachment", LICENSE = "License", LOG = "Log File",
			STATUS = "Status", SCREENSHOT = "Screen Shot";

	private final List<DataEntry> entries = new ArrayList<>();
	private final DefaultTableModel model = new DefaultTableModel(new Object[] { "Add", "Kind", "Name" }, 0) {
		@Override
		public Class<?> getColumnClass(int column) {
			return column == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}
	};
	private final JTable table = new JTable(model);
	private final SupportDataViewer viewer = new SupportDataViewer();

	public SupportDataDialog(Component parent, String title) {
		super(DialogUtils.getWindowParent(parent), title != null ? title : "Support Data");
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getColumnModel().getColumn(0).setMaxWidth(50);
		table.getSelectionModel().addListSelectionListener(e -> {
			int row = table.getSelectedRow();
			viewer.show(row >= 0 ? entries.get(row) : null, row >= 0 && LICENSE.equals(model.getValueAt(row, 1)));
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(table), viewer);
		split.setDividerLocation(300);
		setMainComponent(split);
		getButtonOK().setText("Save");
		AbstractButton message = addCustomButton("Add Message...", "Adds a message of your own", SwingConstants.LEFT, 0);
		message.removeActionListener(this);
		message.addActionListener(e -> addUserMessage());
		AbstractButton file = addCustomButton("Add File...", "Adds a file of your own", SwingConstants.LEFT, 0);
		file.removeActionListener(this);
		file.addActionListener(e -> addUserFile());
		setSize(760, 500);
	}

	/**
	 * @param title window title, or null
	 * @param header text above the list, or null
	 */
	public static SupportDataDialog createDefaultDialog(Component parent, String title, String header) {
		SupportDataDialog d = new SupportDataDialog(parent, title);
		d.setHeaderText(header);
		return d;
	}

	public static DataEntry createErrorMessage(String title, String text) {
		return new DataEntry(title, text, 1);
	}

	public static DataEntry createUserMessage(String title, String text) {
		return new DataEntry(title, text, 2);
	}

	public static DataEntry createWarningMessage(String title, String text) {
		return new DataEntry(title, text, 3);
	}

	public SupportDataViewer getViewer() {
		return viewer;
	}

	private void add(String kind, DataEntry entry) {
		entries.add(entry);
		model.addRow(new Object[] { Boolean.TRUE, kind, entry.getName() });
	}

	public void addMessage(DataEntry entry) {
		add(MESSAGE, entry);
	}

	public void addAttachment(FileDataSource entry) {
		add(ATTACHMENT, entry);
	}

	public void addLicense(DataEntry entry) {
		add(LICENSE, entry);
	}

	public void addLogFile(TextDataSource entry) {
		add(LOG, entry);
	}

	public void addStatusInfo(DataEntry entry) {
		add(STATUS, entry);
	}

	public void addScreenShot(ImageDataSource entry) {
		add(SCREENSHOT, entry);
	}

	private void addUserMessage() {
		JTextArea area = new JTextArea(8, 40);
		String title = JOptionPane.showInputDialog(this, "Title of the message:", MESSAGE, JOptionPane.PLAIN_MESSAGE);
		if (title == null)
			return;
		if (JOptionPane.showConfirmDialog(this, new JScrollPane(area), title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
			addMessage(createUserMessage(title, area.getText()));
	}

	private void addUserFile() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();
			addAttachment(new FileDataSource(f.getName(), f, 1));
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends DataEntry> T[] selected(String kind, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (int i = 0; i < entries.size(); i++)
			if (kind.equals(model.getValueAt(i, 1)) && Boolean.TRUE.equals(model.getValueAt(i, 0)))
				list.add(type.cast(entries.get(i)));
		return list.toArray((T[]) Array.newInstance(type, 0));
	}

	public DataEntry[] getSelectedMessages() {
		return selected(MESSAGE, DataEntry.class);
	}

	public FileDataSource[] getSelectedAttachments() {
		return selected(ATTACHMENT, FileDataSource.class);
	}

	public DataEntry[] getSelectedLicense() {
		return selected(LICENSE, DataEntry.class);
	}

	public TextDataSource[] getSelectedLogFiles() {
		return selected(LOG, TextDataSource.class);
	}

	public DataEntry[] getSelectedStatusInfo() {
		return selected(STATUS, DataEntry.class);
	}

	public ImageDataSource[] getSelectedScreenShots() {
		return selected(SCREENSHOT, ImageDataSource.class);
	}
}
