/*
 * Stand-in for the framework type com.lf.commons.docking.filesys.FileSystemFindTab, which is not available here.
 * The result tab of one file search: the files found so far (a double click opens them), and how many; closing the
 * tab stops the search.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class FileSystemFindTab extends TabbedWindowTab {

	private final DefaultListModel<Object> found = new DefaultListModel<>();
	private final JList<Object> list = new JList<>(found);
	private final JLabel status = new JLabel("Searching...");
	private volatile boolean cancelled;

	/**
	 * @param describe the text shown for a file found
	 * @param opener   opens the files double-clicked
	 */
	public FileSystemFindTab(String title, Function<Object, String> describe, Consumer<Object[]> opener) {
		super(title, title, true, null);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
					boolean focus) {
				return super.getListCellRendererComponent(l, describe.apply(value), index, selected, focus);
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && !list.getSelectedValuesList().isEmpty())
					opener.accept(list.getSelectedValuesList().toArray());
			}
		});
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
	}

	/** Adds a file found; any thread may call it. */
	public void addResult(Object file) {
		DockingManager.edt(() -> {
			found.addElement(file);
			status.setText(found.size() + " found, searching...");
		});
	}

	/** Shows that the search has ended. */
	public void finished() {
		DockingManager.edt(() -> status.setText(found.size() + " found" + (cancelled ? " (stopped)" : "")));
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void tabRemoved() {
		cancelled = true;
	}
}
