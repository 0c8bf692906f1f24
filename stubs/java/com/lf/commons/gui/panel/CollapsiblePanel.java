/*
 * Stand-in for the framework type com.lf.commons.gui.panel.CollapsiblePanel, which is not available here.
 * A titled panel whose content opens and closes with a click on its header; as a ConfigurationUnit it
 * keeps whether it is open.
 */
package com.lf.commons.gui.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import com.lf.commons.config.Configuration;
import com.lf.commons.unit.ConfigurationUnit;

public class CollapsiblePanel extends JPanel implements ConfigurationUnit {

	private final JPanel header = new JPanel(new BorderLayout());
	private final JLabel titleLabel = new JLabel();
	private final JPanel body = new JPanel(new BorderLayout());
	private final List<CollapsiblePanelListener> listeners = new CopyOnWriteArrayList<>();
	private Component content;
	private boolean expanded = true;

	public CollapsiblePanel() {
		super(new BorderLayout());
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		header.add(titleLabel, BorderLayout.CENTER);
		header.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")));
		header.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (expanded) collapse();
				else expand();
			}
		});
		add(header, BorderLayout.NORTH);
		add(body, BorderLayout.CENTER);
		updateTitle();
	}

	private String title = "";

	public void setTitle(String title) {
		this.title = title != null ? title : "";
		updateTitle();
	}

	public String getTitle() {
		return title;
	}

	private void updateTitle() {
		titleLabel.setText((expanded ? "\u25BE " : "\u25B8 ") + title);
	}

	/** The content (null for none). */
	public void setContent(Component content) {
		body.removeAll();
		this.content = content;
		if (content != null) body.add(content, BorderLayout.CENTER);
		body.revalidate();
		body.repaint();
	}

	public Component getContent() {
		return content;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void expand() {
		setExpanded(true);
	}

	public void collapse() {
		setExpanded(false);
	}

	private void setExpanded(boolean expanded) {
		if (this.expanded == expanded) return;
		this.expanded = expanded;
		body.setVisible(expanded);
		updateTitle();
		revalidate();
		repaint();
		for (CollapsiblePanelListener l : listeners) {
			if (expanded) l.panelExpanded(this);
			else l.panelCollapsed(this);
		}
	}

	/** The header with the title. */
	public JComponent getHeader() {
		return header;
	}

	public JComponent getTitleComponent() {
		return header;
	}

	/** The title label (where balloons point). */
	public JComponent getComponent() {
		return titleLabel;
	}

	public JComponent getAnchorComponent() {
		return titleLabel;
	}

	public void addCollapsiblePanelListener(CollapsiblePanelListener l) {
		listeners.add(l);
	}

	public void addListener(CollapsiblePanelListener l) {
		addCollapsiblePanelListener(l);
	}

	public void addPanelListener(CollapsiblePanelListener l) {
		addCollapsiblePanelListener(l);
	}

	@Override
	public void configureUnit(String path, Configuration config) {
		if (config != null) setExpanded(config.getBoolean(path + ".expanded", expanded));
	}

	@Override
	public void storeUnit(String path, Configuration config) {
		if (config != null) config.setBoolean(path + ".expanded", expanded);
	}
}
