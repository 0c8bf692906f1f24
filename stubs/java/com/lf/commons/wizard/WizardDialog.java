/*
 * Stand-in for the framework type com.lf.commons.wizard.WizardDialog, which is not available here.
 * A modal dialog that leads through WizardPages: on the left the overview of the pages (the current one marked), on
 * the right the current page under its overview text, below a status bar and Back, Next, Finish, Cancel and Help.
 * execute() starts at the starting page and returns 1 for Finish, 0 otherwise. As a unit it keeps its bounds and the
 * position of the divider.
 */
package com.lf.commons.wizard;

import com.lf.commons.config.Configuration;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.unit.ConfigurableUnit;
import com.lf.commons.unit.UnitRegistry;
import com.lf.commons.util.ArrayUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class WizardDialog extends JDialog implements ConfigurableUnit {

	private final List<WizardPage> pages = new ArrayList<>();
	private final Deque<WizardPage> history = new ArrayDeque<>();
	private final DefaultListModel<WizardPage> overview = new DefaultListModel<>();
	private final JList<WizardPage> overviewList = new JList<>(overview);
	private final CardLayout cards = new CardLayout();
	private final JPanel pagePanel = new JPanel(cards);
	private final JLabel pageTitle = new JLabel();
	private final JTextArea pageText = new JTextArea();
	private final JSplitPane split;
	private final StatusBar statusBar = new StatusBar();
	private final JButton buttonBack = new JButton("< Back");
	private final JButton buttonNext = new JButton("Next >");
	private final JButton buttonFinish = new JButton("Finish");
	private final JButton buttonCancel = new JButton("Cancel");
	private final JButton buttonHelp = new JButton("Help");
	private WizardPage startingPage;
	private WizardPage current;
	private int exitButton;
	private String helpID;

	/** For design tools only. */
	public WizardDialog() {
		this(null);
	}

	public WizardDialog(Frame owner) {
		super(owner, true);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(0);
			}
		});
		overviewList.setEnabled(false);
		overviewList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean sel, boolean focus) {
				WizardPage p = (WizardPage) value;
				super.getListCellRendererComponent(list, (index + 1) + ". " + p.getTitle(), index, false, false);
				setIcon(p.getIcon());
				setEnabled(true);
				setFont(getFont().deriveFont(p == current ? Font.BOLD : Font.PLAIN));
				return this;
			}
		});
		pageTitle.setFont(pageTitle.getFont().deriveFont(Font.BOLD, pageTitle.getFont().getSize2D() + 2f));
		pageText.setEditable(false);
		pageText.setLineWrap(true);
		pageText.setWrapStyleWord(true);
		pageText.setOpaque(false);
		JPanel header = new JPanel(new BorderLayout(4, 4));
		header.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		header.add(pageTitle, BorderLayout.NORTH);
		header.add(pageText, BorderLayout.CENTER);
		JPanel right = new JPanel(new BorderLayout());
		right.add(header, BorderLayout.NORTH);
		right.add(pagePanel, BorderLayout.CENTER);
		JPanel left = new JPanel(new BorderLayout());
		left.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		left.add(overviewList, BorderLayout.CENTER);
		split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 4));
		for (JButton b : new JButton[] { buttonHelp, buttonBack, buttonNext, buttonFinish, buttonCancel })
			buttons.add(b);
		buttonBack.addActionListener(e -> back());
		buttonNext.addActionListener(e -> next());
		buttonFinish.addActionListener(e -> {
			if (finish())
				close(1);
		});
		buttonCancel.addActionListener(e -> close(0));
		buttonHelp.addActionListener(e -> ArrayUtils.openHelp(helpID));
		buttonHelp.setVisible(false);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(buttons, BorderLayout.NORTH);
		bottom.add(statusBar, BorderLayout.SOUTH);
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
		setSize(700, 480);
	}

	/** Sets the first page; the pages it (and they) can lead to are added too. */
	public void setStartingPage(WizardPage page) {
		startingPage = page;
		addPages(page);
	}

	private void addPages(WizardPage page) {
		if (page == null || pages.contains(page))
			return;
		pages.add(page);
		pagePanel.add(page.getComponent(), String.valueOf(pages.size()));
		page.pageAdded(this);
		WizardPage[] next = page.getPossibleNextPages();
		if (next != null)
			for (WizardPage p : next)
				addPages(p);
	}

	/** Shows the dialog from its starting page until it is finished or cancelled; 1 for Finish, else 0. */
	public int execute() {
		exitButton = 0;
		history.clear();
		current = null;
		if (startingPage != null)
			show(startingPage);
		setVisible(true);
		return exitButton;
	}

	public int getExitButton() {
		return exitButton;
	}

	/** Called when Finish is pressed; the dialog closes (with 1) only if this returns true. */
	protected boolean finish() {
		return true;
	}

	/** Closes the dialog; execute() returns the code. */
	protected void close(int code) {
		exitButton = code;
		if (current != null) {
			current.pageIsHiding();
			current.pageBecomesHidden();
			current = null;
		}
		setVisible(false);
	}

	private void next() {
		WizardPage next = current != null ? current.getNextPage() : null;
		if (next == null)
			return;
		addPages(next);
		history.push(current);
		show(next);
	}

	private void back() {
		if (!history.isEmpty())
			show(history.pop());
	}

	private void show(WizardPage page) {
		WizardPage old = current;
		if (old != null)
			old.pageIsHiding();
		page.pageIsShowing();
		current = page;
		cards.show(pagePanel, String.valueOf(pages.indexOf(page) + 1));
		pageTitle.setText(page.getTitle());
		pageTitle.setIcon(page.getIcon());
		pageText.setText(page.getOverviewText());
		overview.clear();
		List<WizardPage> way = new ArrayList<>(history);
		Collections.reverse(way);
		way.add(page);
		for (WizardPage p : way)
			overview.addElement(p);
		for (WizardPage p = page.getNextPage(); p != null && !overview.contains(p); p = p.getNextPage())
			overview.addElement(p);
		buttonBack.setEnabled(!history.isEmpty());
		setEnabledNext(page.getNextPage() != null);
		setEnabledFinish(page.getNextPage() == null);
		if (old != null)
			old.pageBecomesHidden();
		page.pageBecomesShown();
	}

	/** The page shown before the current one, or null. */
	public WizardPage getPreviousPage() {
		return history.peek();
	}

	public JButton getButtonNext() {
		return buttonNext;
	}

	public JButton getButtonFinish() {
		return buttonFinish;
	}

	public void setEnabledNext(boolean enabled) {
		buttonNext.setEnabled(enabled);
	}

	public void setEnabledFinish(boolean enabled) {
		buttonFinish.setEnabled(enabled);
		if (enabled)
			getRootPane().setDefaultButton(buttonFinish);
		else if (buttonNext.isEnabled())
			getRootPane().setDefaultButton(buttonNext);
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	public void setDividerLocation(int location) {
		split.setDividerLocation(location);
	}

	public void setHelpID(String helpID) {
		this.helpID = helpID;
		buttonHelp.setVisible(helpID != null);
	}

	/** The key cancels the dialog. */
	public void allowEscapeOnKeyStroke(int keyCode) {
		bindKey(keyCode, "wizard:cancel", () -> close(0));
	}

	/** The key (e.g. Enter) presses Finish, or else Next, when enabled. */
	public void allowConfirmOnKeyStroke(int keyCode) {
		bindKey(keyCode, "wizard:confirm", () -> {
			if (buttonFinish.isEnabled())
				buttonFinish.doClick();
			else if (buttonNext.isEnabled())
				buttonNext.doClick();
		});
	}

	private void bindKey(int keyCode, String name, Runnable action) {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), name);
		getRootPane().getActionMap().put(name, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				action.run();
			}
		});
	}

	public void configureUnit(String path, Configuration config) {
		if (!config.contains(path + ":width"))
			return;
		setBounds(config.getInt(path + ":x", getX()), config.getInt(path + ":y", getY()), config.getInt(path + ":width", getWidth()),
				config.getInt(path + ":height", getHeight()));
		split.setDividerLocation(config.getInt(path + ":divider", split.getDividerLocation()));
	}

	public void storeUnit(String path, Configuration config) {
		config.setInt(path + ":x", getX());
		config.setInt(path + ":y", getY());
		config.setInt(path + ":width", getWidth());
		config.setInt(path + ":height", getHeight());
		config.setInt(path + ":divider", split.getDividerLocation());
	}

	public void unitRegistered(UnitRegistry registry, String path) {
	}

	public void unitUnregistered(UnitRegistry registry, String path) {
	}
}
