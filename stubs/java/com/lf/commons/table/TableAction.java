/*
 * Stand-in for the framework type com.lf.commons.table.TableAction, which is not available here.
 * One action of a TablePanel's tool bar and row pop-up menu: its command name ("Separator" for a
 * separator), tool tip, pop-up text and icon, when it is enabled (a selection rule such as "+" for one or
 * more selected rows or "1" for exactly one, and/or an enabler that is given the TablePanel), and for a
 * drop-down action its menu items, default command and enable mode ("always" or a selection rule).
 * The callers build it under several names (ToolbarAction, ActionDef, ...); those extend this class, and
 * the setters return the caller's own type so that the arrays they fill type-check.
 */
package com.lf.commons.table;

import com.lf.commons.event.CommandHandler;
import com.lf.commons.gui.menu.PopupMenuItem;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Icon;

public class TableAction<T extends TableAction<T>> {

	public static final String SEPARATOR = "Separator";

	private final String name;
	private String tooltip;
	private String popupText;
	private Icon icon;
	private String selectionRule;
	private Object enabler;
	private PopupMenuItem[] items;
	private String defaultCommand;
	private String enableMode;
	AbstractButton button;

	public TableAction(String name) {
		this.name = name;
	}

	public TableAction(String name, String tooltip, String popupText) {
		this(name);
		this.tooltip = tooltip;
		this.popupText = popupText;
	}

	/**
	 * @param ruleOrEnabler a selection rule ("+", "1") or an enabler (ActionEnabler, Activator, ...)
	 */
	public TableAction(String name, String tooltip, Icon icon, Object ruleOrEnabler, String popupText) {
		this(name, tooltip, popupText);
		this.icon = icon;
		if (ruleOrEnabler instanceof String)
			selectionRule = (String) ruleOrEnabler;
		else
			enabler = ruleOrEnabler;
	}

	/**
	 * A drop-down action: the button runs the chosen item's command, defaultCommand until one is chosen.
	 */
	public TableAction(String name, String tooltip, Icon icon, String popupText, PopupMenuItem[] items, String defaultCommand) {
		this(name, tooltip, popupText);
		this.icon = icon;
		this.items = items;
		this.defaultCommand = defaultCommand;
	}

	public TableAction(String name, String tooltip, Icon icon, String popupText, PopupMenuItem[] items, String defaultCommand,
			String enableMode) {
		this(name, tooltip, icon, popupText, items, defaultCommand);
		this.enableMode = enableMode;
	}

	@SuppressWarnings("unchecked")
	private T self() {
		return (T) this;
	}

	private T rule(String rule) {
		selectionRule = rule;
		return self();
	}

	private T enabledBy(Object check) {
		enabler = check;
		return self();
	}

	public T setSelectionRule(String rule) {
		return rule(rule);
	}

	public T withSelectionRule(String rule) {
		return rule(rule);
	}

	public T withSelection(String rule) {
		return rule(rule);
	}

	public T withModifier(String rule) {
		return rule(rule);
	}

	public T setRequiredSelection(String rule) {
		return rule(rule);
	}

	public T setActivation(String rule) {
		return rule(rule);
	}

	public T setGroup(String rule) {
		return rule(rule);
	}

	public T withEnabler(ActionEnabler check) {
		return enabledBy(check);
	}

	public T setActivator(Activator check) {
		return enabledBy(check);
	}

	public T setEnableCheck(EnableCheck check) {
		return enabledBy(check);
	}

	public T setEnabler(EnableCondition check) {
		return enabledBy(check);
	}

	public T setEnabledCheck(Object check) {
		return enabledBy(check);
	}

	public T withCondition(SelectionCondition check) {
		return enabledBy(check);
	}

	public String getName() {
		return name;
	}

	public String getCommand() {
		return name;
	}

	public boolean isSeparator() {
		return SEPARATOR.equals(name);
	}

	public String getTooltip() {
		return tooltip;
	}

	public String getPopupText() {
		return popupText;
	}

	public Icon getIcon() {
		return icon;
	}

	public PopupMenuItem[] getItems() {
		return items;
	}

	public String getDefaultCommand() {
		return defaultCommand;
	}

	/** The command a drop-down action's button runs now (its last chosen item), null for other actions. */
	public String getSelectedOption() {
		if (items == null)
			return null;
		return button != null ? button.getActionCommand() : defaultCommand;
	}

	/**
	 * Whether the action is enabled for the table with this many selected rows.
	 */
	public boolean isEnabledFor(Component table, int selectedRows) {
		String rule = items != null && enableMode != null ? enableMode : selectionRule;
		if (!matches(rule, selectedRows))
			return false;
		return enabler == null || test(enabler, table);
	}

	static boolean matches(String rule, int selected) {
		if (rule == null || rule.isEmpty() || rule.equals("always"))
			return true;
		try {
			if (rule.endsWith("+"))
				return selected >= (rule.length() > 1 ? Integer.parseInt(rule.substring(0, rule.length() - 1)) : 1);
			return selected == Integer.parseInt(rule);
		} catch (NumberFormatException ex) {
			return true;
		}
	}

	/**
	 * Runs one of the callers' enabler types; an enabler that fails disables the action.
	 */
	static boolean test(Object check, Component table) {
		try {
			if (check instanceof ActionEnabler)
				return ((ActionEnabler) check).isEnabled(table);
			if (check instanceof CommandHandler)
				return ((CommandHandler) check).isActive(table);
			if (check instanceof EnableCheck)
				return ((EnableCheck) check).check(table);
			if (check instanceof EnableCondition)
				return ((EnableCondition) check).isMet(table);
			if (check instanceof EnabledCheck)
				return ((EnabledCheck) check).checkEnabled(table);
			if (check instanceof RowSelectionCheck)
				return ((RowSelectionCheck) check).isValid(table);
			if (check instanceof SelectionCondition)
				return ((SelectionCondition) check).ok(table);
		} catch (RuntimeException ex) {
			return false;
		}
		return true;
	}
}
