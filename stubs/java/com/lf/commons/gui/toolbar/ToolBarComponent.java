/*
 * Stand-in for the framework type com.lf.commons.gui.toolbar.ToolBarComponent, which is not available here.
 * A tool bar entry: a component (button, combo box) with a caption link under it that can be hidden.
 */
package com.lf.commons.gui.toolbar;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

import com.lf.commons.gui.button.LinkButton;

public class ToolBarComponent extends JPanel {

	/** The component sits in the middle row of a table layout, so callers can pad it above and below. */
	private final JPanel content = new JPanel(new TableLayout(new double[][] { { TableLayout.FILL }, { 0, TableLayout.PREFERRED, 0 } }));
	private final LinkButton caption = new LinkButton();

	public ToolBarComponent() {
		super(new BorderLayout(0, 0));
		setOpaque(false);
		content.setOpaque(false);
		caption.setHorizontalAlignment(SwingConstants.CENTER);
		caption.setFont(caption.getFont().deriveFont(caption.getFont().getSize2D() - 1f));
		caption.setVisible(false);
		add(content, BorderLayout.CENTER);
		add(caption, BorderLayout.SOUTH);
	}

	public void setComponent(Component component) {
		content.removeAll();
		if (component != null) content.add(component, "0, 1");
		revalidate();
		repaint();
	}

	public Component getComponent() {
		return content.getComponentCount() > 0 ? content.getComponent(0) : null;
	}

	public JPanel getContentPanel() {
		return content;
	}

	public LinkButton getCaptionButton() {
		return caption;
	}

	public void setCaption(String text) {
		caption.setText(text);
	}

	public void setCaptionVisible(boolean visible) {
		caption.setVisible(visible && caption.getText() != null && !caption.getText().isEmpty());
		revalidate();
	}
}
