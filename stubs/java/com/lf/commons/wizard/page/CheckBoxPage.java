/*
 * Stand-in for the framework type com.lf.commons.wizard.page.CheckBoxPage, which is not available here.
 * A panel of check boxes, one per item, laid out in a grid; an item's key is its check box's name and action command.
 */
package com.lf.commons.wizard.page;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CheckBoxPage extends JPanel {

	public CheckBoxPage() {
		super(new GridLayout(0, 1, 0, 2));
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
	}

	public void setGridLayout(GridLayout layout) {
		setLayout(layout);
		revalidate();
	}

	public void setVerticalGap(int gap) {
		if (getLayout() instanceof GridLayout)
			((GridLayout) getLayout()).setVgap(gap);
		revalidate();
	}

	/** Adds a check box with the text; its name is the key. */
	public JCheckBox addItem(String key, String text) {
		JCheckBox box = new JCheckBox(text);
		box.setName(key);
		box.setActionCommand(key);
		add(box);
		revalidate();
		return box;
	}
}
