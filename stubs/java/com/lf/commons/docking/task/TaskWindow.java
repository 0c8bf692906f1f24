/*
 * Stand-in for the framework type com.lf.commons.docking.task.TaskWindow, which is not available here.
 * The docking window that lists the background tasks of its docking manager with status and progress, updated twice a
 * second while shown; the selected tasks can be cancelled, finished ones removed.
 */
package com.lf.commons.docking.task;

import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;
import com.lf.commons.task.BackgroundTask;
import com.lf.commons.task.BackgroundTaskManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.AbstractTableModel;

public class TaskWindow extends TabbedWindow {

	private static final String[] STATUS = { "New", "Running", "Done", "Warning", "Invalid", "Failed", "Cancelled", "Timed out" };

	private BackgroundTask[] tasks = new BackgroundTask[0];
	private final TaskModel model = new TaskModel();
	private final JTable table = new JTable(model);
	private final Timer timer = new Timer(500, e -> update());

	public TaskWindow() {
		super("Tasks", TaskWindow.class.getResource("/com/lf/commons/resource/window_gear_16.png"));
		helpKey = "COMMONS_HELP_ID_TASK_WINDOW";
		JButton cancel = new JButton("Cancel");
		JButton remove = new JButton("Remove");
		cancel.addActionListener(e -> {
			for (int row : table.getSelectedRows())
				if (row < tasks.length)
					tasks[row].cancel();
		});
		remove.addActionListener(e -> {
			BackgroundTaskManager m = manager();
			for (int row : table.getSelectedRows())
				if (row < tasks.length && tasks[row].isFinished() && m != null)
					m.removeTask(tasks[row]);
			update();
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 2));
		buttons.add(cancel);
		buttons.add(remove);
		TabbedWindowTab tab = new TabbedWindowTab("Background Tasks", null, false, null) {
		};
		tab.add(new JScrollPane(table), BorderLayout.CENTER);
		tab.add(buttons, BorderLayout.SOUTH);
		addTab(tab);
	}

	private BackgroundTaskManager manager() {
		return getDockingManager() != null ? getDockingManager().getBackgroundTaskManager() : null;
	}

	private void update() {
		BackgroundTaskManager m = manager();
		tasks = m != null ? m.getTasks() : new BackgroundTask[0];
		model.fireTableDataChanged();
	}

	@Override
	public void windowBecomesShown(int location) {
		super.windowBecomesShown(location);
		update();
		timer.start();
	}

	@Override
	public void windowBecomesHidden(int location) {
		super.windowBecomesHidden(location);
		timer.stop();
	}

	private class TaskModel extends AbstractTableModel {
		public int getRowCount() {
			return tasks.length;
		}

		public int getColumnCount() {
			return 3;
		}

		@Override
		public String getColumnName(int column) {
			return new String[] { "Task", "Status", "Progress" }[column];
		}

		public Object getValueAt(int row, int column) {
			BackgroundTask t = tasks[row];
			if (column == 0)
				return t.getTitle() != null ? t.getTitle() : t.getName();
			if (column == 1)
				return t.getStatus() >= 0 && t.getStatus() < STATUS.length ? STATUS[t.getStatus()] : String.valueOf(t.getStatus());
			return t.isIndeterminate() && !t.isFinished() ? "" : Math.round(t.getProgress()) + " %";
		}
	}
}
