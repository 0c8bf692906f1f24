/*
 * Stand-in for the framework type com.lf.commons.table.ActionMenu, which is not available here.
 * The action bar of a TablePanel: one button per TableAction (a separator for "Separator"), the same
 * actions as the pop-up menu of the table rows, and the action events of the panel. A button's action
 * command is the action's name; a drop-down action's button (an ActionButton, so a DropDownButton)
 * runs its chosen item's command, and its arrow opens the items (for an action without default command
 * the whole button does). The buttons are enabled as the actions' rules say for the current selection;
 * in a read-only panel the actions that change data (Add, Edit, Copy, Active, Inactive, Trash, Delete)
 * stay disabled.
 * An action event's source is the TableAction pressed.
 */
package com.lf.commons.table;

import com.lf.commons.gui.action.ActionButton;
import com.lf.commons.gui.menu.PopupMenuItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ActionMenu extends JToolBar {

	static final Set<String> WRITE_ACTIONS = Set.of("Add", "Edit", "Copy", "Active", "Inactive", "Trash", "Delete");

	private static final Map<String, String> ICONS = Map.of("Add", "add2_16.png", "Edit", "pencil2_16.png", "View",
			"eyeglasses_16.png", "Copy", "copy_16.png", "Delete", "delete2_16.png", "Refresh", "refresh_16.png", "Print",
			"printer_16.png", "Active", "check_16.png", "Inactive", "sign_forbidden_16.png");

	protected final TablePanel panel;
	private final List<TableAction<?>> actions = new ArrayList<>();
	private final Map<String, JButton> buttons = new LinkedHashMap<>();
	private int iconSize = 16;

	protected ActionMenu(TablePanel panel) {
		this.panel = panel;
		setFloatable(false);
		setRollover(true);
		setLayout(new WrapLayout());
		addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent e) {
				revalidate();
			}
		});
		rebuild();
	}

	public void setActions(TableAction[] newActions) {
		actions.clear();
		addActions(newActions);
	}

	public void addActions(TableAction[] newActions) {
		if (newActions != null)
			for (TableAction<?> action : newActions)
				if (action != null)
					actions.add(action);
		rebuild();
	}

	private void rebuild() {
		removeAll();
		buttons.clear();
		for (TableAction<?> action : actions) {
			if (action.isSeparator())
				addSeparator();
			else {
				JButton button = createButton(action);
				buttons.put(action.getName(), button);
				add(button);
			}
		}
		updateStates();
		revalidate();
		repaint();
	}

	private JButton createButton(TableAction<?> action) {
		JButton button = action.getItems() != null ? new ActionButton() : new JButton();
		Icon icon = action.getIcon() != null ? action.getIcon() : standardIcon(action.getName());
		button.setIcon(scale(icon));
		button.setText(label(action));
		button.setToolTipText(action.getTooltip());
		button.setActionCommand(action.getItems() != null && action.getDefaultCommand() != null ? action.getDefaultCommand()
				: action.getName());
		button.setFocusable(false);
		action.button = button;
		if (button instanceof ActionButton) {
			JPopupMenu menu = ((ActionButton) button).getPopupMenu();
			addItems(menu, action, button);
			menu.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					menu.removeAll();
					addItems(menu, action, button);
				}

				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
				}
			});
		}
		button.addActionListener(e -> {
			if (action.getItems() != null && action.getDefaultCommand() == null)
				((ActionButton) button).getPopupMenu().show(button, 0, button.getHeight());
			else
				panel.fireAction(action, button.getActionCommand());
		});
		return button;
	}

	/** The drop-down items of an action; choosing one makes it the button's command and runs it. */
	private void addItems(JComponent menu, TableAction<?> action, AbstractButton button) {
		for (PopupMenuItem item : action.getItems()) {
			if (item == null)
				continue;
			menu.add(item.toMenuItem(e -> {
				if (action.getDefaultCommand() != null)
					button.setActionCommand(e.getActionCommand());
				panel.fireAction(action, e.getActionCommand());
			}));
		}
	}

	private static String label(TableAction<?> action) {
		String text = action.getPopupText() != null ? action.getPopupText() : action.getName();
		return text.replaceAll("\\.\\.\\.$", "");
	}

	private static Icon standardIcon(String name) {
		String file = ICONS.get(name);
		java.net.URL url = file != null ? ActionMenu.class.getResource("/com/lf/commons/resource/" + file) : null;
		return url != null ? new ImageIcon(url) : null;
	}

	private Icon scale(Icon icon) {
		if (!(icon instanceof ImageIcon) || icon.getIconHeight() == iconSize || iconSize <= 0)
			return icon;
		Image image = ((ImageIcon) icon).getImage().getScaledInstance(iconSize, iconSize, Image.SCALE_SMOOTH);
		return new ImageIcon(image);
	}

	public void setIconSize(int size) {
		iconSize = size;
		rebuild();
	}

	public JButton getButton(String name) {
		return buttons.get(name);
	}

	public JButton getItem(String name) {
		return getButton(name);
	}

	public JButton getActionButton(String name) {
		return getButton(name);
	}

	public void addActionListener(ActionListener listener) {
		panel.addListener(listener, this);
	}

	/** Whatever listens here gets the panel's action events (a listener or a unit that is one). */
	public void addListener(Object listener) {
		if (listener instanceof ActionListener)
			addActionListener((ActionListener) listener);
	}

	public void setActionListener(ActionListener listener) {
		addActionListener(listener);
	}

	public void setCallback(Object callback) {
		addListener(callback);
	}

	public void setUnit(Object unit) {
		addListener(unit);
	}

	/**
	 * Enables each button as its action's rules say for the current selection.
	 */
	public void updateStates() {
		if (panel == null)
			return;
		int selected = panel.getTable() != null ? panel.getTable().getSelectedRowCount() : 0;
		for (TableAction<?> action : actions) {
			JButton button = buttons.get(action.getName());
			if (button == null)
				continue;
			boolean enabled = isEnabled(action, selected);
			button.setEnabled(enabled);
		}
	}

	private boolean isEnabled(TableAction<?> action, int selected) {
		if (!panel.isEnabled() || (panel.isReadOnly() && WRITE_ACTIONS.contains(action.getName())))
			return false;
		return action.isEnabledFor(panel, selected);
	}

	/**
	 * The pop-up menu of the table rows: the actions with their pop-up texts, enabled as the buttons.
	 */
	JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		int selected = panel.getTable().getSelectedRowCount();
		boolean separator = false;
		for (TableAction<?> action : actions) {
			if (action.isSeparator()) {
				separator = menu.getComponentCount() > 0;
				continue;
			}
			if (separator)
				menu.addSeparator();
			separator = false;
			JButton button = buttons.get(action.getName());
			JMenuItem item;
			if (action.getItems() != null) {
				JMenu sub = new JMenu(label(action));
				addItems(sub, action, button);
				item = sub;
			} else {
				item = new JMenuItem(action.getPopupText() != null ? action.getPopupText() : action.getName());
				item.addActionListener(e -> panel.fireAction(action, action.getName()));
			}
			item.setIcon(button != null ? button.getIcon() : null);
			item.setEnabled(isEnabled(action, selected));
			menu.add(item);
		}
		return menu;
	}

	/**
	 * Lays the buttons out in rows as wide as the bar, so that none is cut off in a narrow window.
	 */
	private static final class WrapLayout extends FlowLayout {

		WrapLayout() {
			super(FlowLayout.LEFT, 2, 1);
		}

		@Override
		public Dimension preferredLayoutSize(Container target) {
			return size(target, true);
		}

		@Override
		public Dimension minimumLayoutSize(Container target) {
			return size(target, false);
		}

		private Dimension size(Container target, boolean preferred) {
			synchronized (target.getTreeLock()) {
				Container parent = target.getParent();
				int width = target.getWidth() > 0 ? target.getWidth() : parent != null ? parent.getWidth() : 0;
				Insets insets = target.getInsets();
				int available = (width > 0 ? width : Integer.MAX_VALUE / 2) - insets.left - insets.right - 2 * getHgap();
				int rowWidth = 0;
				int rowHeight = 0;
				int maxWidth = 0;
				int height = 0;
				for (Component c : target.getComponents()) {
					if (!c.isVisible())
						continue;
					Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
					if (rowWidth > 0 && rowWidth + d.width > available) {
						maxWidth = Math.max(maxWidth, rowWidth);
						height += rowHeight + getVgap();
						rowWidth = 0;
						rowHeight = 0;
					}
					rowWidth += d.width + getHgap();
					rowHeight = Math.max(rowHeight, d.height);
				}
				maxWidth = Math.max(maxWidth, rowWidth);
				height += rowHeight;
				return new Dimension(Math.min(maxWidth, available) + insets.left + insets.right + 2 * getHgap(),
						height + insets.top + insets.bottom + 2 * getVgap());
			}
		}
	}
}
