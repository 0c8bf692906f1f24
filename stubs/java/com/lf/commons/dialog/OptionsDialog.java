/*
 * Stand-in for the framework type com.lf.commons.dialog.OptionsDialog, which is not available here.
 * The preferences dialog: a tree of option pages (OptionsUnit) on the left, the selected page on the right,
 * a search field over the pages. A page is loaded from the model's configuration (configureUnit under its id)
 * the first time it is shown after reload(); OK checks the shown pages and stores the modified ones.
 * execute() returns 1 for OK, 0 for Cancel.
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.dialog.options.CategoryUnit;
import com.lf.commons.dialog.options.OptionsUnit;
import com.lf.commons.model.OptionsModel;
import com.lf.commons.settings.AbstractSettings;
import com.lf.commons.unit.ConfigurableUnit;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class OptionsDialog extends CustomDialog {

	protected OptionsModel model;

	private final Map<String, OptionsUnit> units = new LinkedHashMap<>();
	private final Map<String, DefaultMutableTreeNode> nodes = new LinkedHashMap<>();
	private final Set<String> configured = new HashSet<>();
	private final Set<String> searched = new HashSet<>();
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
	private final JTree tree = new JTree(treeModel);
	private final JLabel header = new JLabel();
	private final JPanel page = new JPanel(new BorderLayout());
	private final JTextField search = new JTextField();
	private String currentId;

	public OptionsDialog(Frame owner, OptionsModel model) {
		this((Window) owner, model);
	}

	public OptionsDialog(Dialog owner, OptionsModel model) {
		this((Window) owner, model);
	}

	/** For visual designers only. */
	protected OptionsDialog() {
		this((Window) null, null);
	}

	private OptionsDialog(Window owner, OptionsModel model) {
		super(owner, "Options");
		this.model = model;
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean exp, boolean leaf, int row,
					boolean focus) {
				super.getTreeCellRendererComponent(t, value, sel, exp, leaf, row, focus);
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				if (o instanceof String && units.containsKey(o)) {
					OptionsUnit u = units.get(o);
					setText(u.getText());
					if (u.getSmallIcon() != null)
						setIcon(u.getSmallIcon());
				}
				return this;
			}
		});
		tree.addTreeSelectionListener(e -> {
			TreePath p = e.getNewLeadSelectionPath();
			if (p != null)
				showUnit((String) ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject());
		});
		search.setToolTipText("Search (regular expression), Enter to find");
		search.addActionListener(e -> find(search.getText()));

		JPanel left = new JPanel(new BorderLayout(0, 4));
		left.add(search, BorderLayout.NORTH);
		left.add(new JScrollPane(tree), BorderLayout.CENTER);
		header.setFont(header.getFont().deriveFont(Font.BOLD));
		header.setBorder(BorderFactory.createEmptyBorder(4, 6, 8, 6));
		JPanel right = new JPanel(new BorderLayout());
		right.add(header, BorderLayout.NORTH);
		right.add(page, BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
		split.setDividerLocation(200);
		setMainComponent(split);
		setSize(700, 520);
	}

	/** Adds a page under the node of parentId (null: at the top). */
	public void addUnit(String id, OptionsUnit unit, String parentId) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(id);
		DefaultMutableTreeNode parent = parentId != null && nodes.containsKey(parentId) ? nodes.get(parentId) : root;
		units.put(id, unit);
		nodes.put(id, node);
		treeModel.insertNodeInto(node, parent, parent.getChildCount());
		tree.expandPath(new TreePath(parent.getPath()));
		unit.unitAdded(this, id);
	}

	/** Adds a grouping node; i18nKey names it. Subclasses give the translated texts. */
	protected void addCategoryUnit(String id, String i18nKey, String parent) {
		addUnit(id, new CategoryUnit(i18nKey, i18nKey), parent);
	}

	private Configuration configuration() {
		return model instanceof AbstractSettings ? ((AbstractSettings) model).getConfiguration() : null;
	}

	private void showUnit(String id) {
		OptionsUnit next = units.get(id);
		if (next == null || id.equals(currentId))
			return;
		if (currentId != null) {
			OptionsUnit cur = units.get(currentId);
			cur.unitIsHiding();
			cur.unitBecomesHidden();
		}
		next.unitBecomesShown();
		if (!configured.contains(id)) {
			if (next instanceof ConfigurableUnit && configuration() != null)
				((ConfigurableUnit) next).configureUnit(id, configuration());
			configured.add(id);
		}
		page.removeAll();
		page.add(next.getComponent(), BorderLayout.CENTER);
		page.revalidate();
		page.repaint();
		header.setText(next.getTitle());
		header.setIcon(next.getBigIcon());
		currentId = id;
		next.unitIsShowing();
	}

	/** Highlights the search term in all pages and selects the first page with a match. */
	private void find(String regex) {
		String first = null;
		for (Map.Entry<String, OptionsUnit> e : units.entrySet()) {
			if (searched.remove(e.getKey()))
				e.getValue().resetSearch(regex);
			if (regex.isEmpty())
				continue;
			searched.add(e.getKey());
			if (e.getValue().find(regex) > 0 && first == null)
				first = e.getKey();
		}
		if (first != null)
			select(first);
	}

	private void select(String id) {
		tree.setSelectionPath(new TreePath(nodes.get(id).getPath()));
	}

	/** The pages read the configuration again when they are next shown. */
	public void reload() {
		configured.clear();
		if (currentId != null && units.get(currentId) instanceof ConfigurableUnit && configuration() != null) {
			((ConfigurableUnit) units.get(currentId)).configureUnit(currentId, configuration());
			configured.add(currentId);
		}
	}

	@Override
	public int execute() {
		if (currentId == null && !nodes.isEmpty())
			select(nodes.keySet().iterator().next());
		return super.execute();
	}

	@Override
	protected boolean confirm() {
		for (String id : configured) {
			if (!units.get(id).isInputValid()) {
				select(id);
				JOptionPane.showMessageDialog(this, "Please correct the input of \"" + units.get(id).getText() + "\".", getTitle(),
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		for (String id : configured) {
			OptionsUnit u = units.get(id);
			if (u.isModified() && u instanceof ConfigurableUnit && configuration() != null)
				((ConfigurableUnit) u).storeUnit(id, configuration());
		}
		return true;
	}
}
