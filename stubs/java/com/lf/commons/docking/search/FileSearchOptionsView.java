/*
 * Stand-in for the framework type com.lf.commons.docking.search.FileSearchOptionsView, which is not available here.
 * The search view of the file system and VFS windows: a file name pattern (* and ?), an optional text the files must
 * contain, case sensitivity and whether sub-folders are searched. Find runs the search of the file window used last.
 * As a unit it stores these settings.
 */
package com.lf.commons.docking.search;

import com.lf.commons.config.Configuration;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FileSearchOptionsView extends TabbedWindowTab {

	private final JTextField name = new JTextField("*", 15);
	private final JTextField text = new JTextField(15);
	private final JCheckBox caseSensitive = new JCheckBox("Match case");
	private final JCheckBox subFolders = new JCheckBox("Search sub-folders", true);
	private final JButton find = new JButton("Find");
	private Runnable target;

	public FileSearchOptionsView(String title) {
		super(title, title, false, null);
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		JPanel fields = new JPanel(new GridLayout(0, 1, 2, 2));
		fields.add(new JLabel("File name"));
		fields.add(name);
		fields.add(new JLabel("Containing text"));
		fields.add(text);
		fields.add(caseSensitive);
		fields.add(subFolders);
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(fields, BorderLayout.NORTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		buttons.add(find);
		find.addActionListener(e -> {
			if (target != null)
				target.run();
		});
		add(holder, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/** The search that Find runs: the file window that was active last sets its own. */
	public void setTarget(Runnable search) {
		this.target = search;
	}

	public String getNamePattern() {
		return name.getText().trim().isEmpty() ? "*" : name.getText().trim();
	}

	/**
	 * Searches below the folder root (in its sub-folders too, if chosen) for the files whose name matches and that
	 * contain the text; each is handed to found as it turns up. Stops when cancelled says so.
	 */
	public <T> void search(T root, Function<T, T[]> children, Predicate<T> isFolder, Function<T, String> nameOf,
			Function<T, InputStream> content, Consumer<T> found, BooleanSupplier cancelled) {
		boolean cs = caseSensitive.isSelected();
		StringBuilder rx = new StringBuilder();
		for (char c : getNamePattern().toCharArray())
			rx.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
		Pattern namePattern = Pattern.compile(rx.toString(), cs ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		String wanted = cs ? text.getText() : text.getText().toLowerCase();
		walk(root, children, isFolder, f -> namePattern.matcher(nameOf.apply(f)).matches()
				&& (wanted.isEmpty() || contains(content.apply(f), wanted, cs)), found, cancelled);
	}

	private <T> void walk(T folder, Function<T, T[]> children, Predicate<T> isFolder, Predicate<T> match,
			Consumer<T> found, BooleanSupplier cancelled) {
		T[] list = children.apply(folder);
		if (list == null)
			return;
		for (T f : list) {
			if (cancelled.getAsBoolean())
				return;
			if (isFolder.test(f)) {
				if (subFolders.isSelected())
					walk(f, children, isFolder, match, found, cancelled);
			} else if (match.test(f)) {
				found.accept(f);
			}
		}
	}

	private static boolean contains(InputStream in, String wanted, boolean caseSensitive) {
		if (in == null)
			return false;
		try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			StringBuilder window = new StringBuilder();
			char[] buf = new char[8192];
			for (int n; (n = r.read(buf)) > 0;) {
				String chunk = new String(buf, 0, n);
				window.append(caseSensitive ? chunk : chunk.toLowerCase());
				if (window.indexOf(wanted) >= 0)
					return true;
				window.delete(0, Math.max(0, window.length() - wanted.length()));
			}
		} catch (Exception e) {
			// unreadable files do not match
		}
		return false;
	}

	@Override
	public void configureUnit(String path, Configuration config) {
		name.setText((String) config.getObject(path + ":name", String.class, name.getText()));
		text.setText((String) config.getObject(path + ":text", String.class, text.getText()));
		caseSensitive.setSelected(config.getBoolean(path + ":caseSensitive", caseSensitive.isSelected()));
		subFolders.setSelected(config.getBoolean(path + ":subFolders", subFolders.isSelected()));
	}

	@Override
	public void storeUnit(String path, Configuration config) {
		config.setObject(path + ":name", name.getText());
		config.setObject(path + ":text", text.getText());
		config.setBoolean(path + ":caseSensitive", caseSensitive.isSelected());
		config.setBoolean(path + ":subFolders", subFolders.isSelected());
	}
}
