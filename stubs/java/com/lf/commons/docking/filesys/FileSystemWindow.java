/*
 * Stand-in for the framework type com.lf.commons.docking.filesys.FileSystemWindow, which is not available here.
 * A docking window with a tree of the local file system (the home folder and the roots). A double click opens a file
 * through the file handlers (the first ones added are asked first); the pop-up menu offers open, edit, hex view, the
 * handlers' own items, new folder, rename, delete and refresh. Its searches (FileSearchOptionsView) put their results
 * into the find window; its tab listeners hear about those result tabs. While active it handles the shared actions
 * Refresh, Delete, Rename and Find.
 */
package com.lf.commons.docking.filesys;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.docking.search.FileSearchOptionsView;
import com.lf.commons.docking.tabbed.FindWindow;
import com.lf.commons.docking.tabbed.TabListener;
import com.lf.commons.docking.tabbed.TabbedWindow;
import com.lf.commons.docking.tabbed.TabbedWindowTab;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FileSystemWindow extends TabbedWindow {

	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Computer");
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	private final JTree tree = new JTree(model);
	private final List<FileHandler> handlers = new CopyOnWriteArrayList<>();
	private final List<TabListener> findTabListeners = new CopyOnWriteArrayList<>();
	private final Set<TabbedWindowTab> findTabs = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
	private FindWindow findWindow;
	private FileSearchOptionsView searchOptions;

	public FileSystemWindow() {
		super("File System", FileSystemWindow.class.getResource("/com/lf/commons/resource/folder_16.png"));
		helpKey = "COMMONS_HELP_ID_FILE_SYSTEM_WINDOW";
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		add(new DefaultMutableTreeNode(new File(System.getProperty("user.home"))));
		for (File r : File.listRoots())
			add(new DefaultMutableTreeNode(r));
		model.reload();
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf,
					int row, boolean focus) {
				Object o = ((DefaultMutableTreeNode) value).getUserObject();
				super.getTreeCellRendererComponent(t, o instanceof File ? label((File) o) : o, sel, expanded, leaf, row, focus);
				if (o instanceof File)
					setIcon(FileSystemView.getFileSystemView().getSystemIcon((File) o));
				return this;
			}
		});
		tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e) {
				load((DefaultMutableTreeNode) e.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent e) {
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
					File[] files = getSelectedFiles();
					if (files.length == 1 && files[0].isFile())
						openFiles(files, false);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
		tree.addTreeSelectionListener(e -> updateActions());
		TreeTab tab = new TreeTab();
		tab.add(new JScrollPane(tree), BorderLayout.CENTER);
		addTab(tab);
	}

	private void add(DefaultMutableTreeNode node) {
		root.add(node);
		if (((File) node.getUserObject()).isDirectory())
			node.add(new DefaultMutableTreeNode("..."));
	}

	private static String label(File f) {
		return f.getName().isEmpty() ? f.getPath() : f.getParentFile() == null || f.getPath().equals(System.getProperty("user.home"))
				? f.getPath() : f.getName();
	}

	/** The tab that shows the tree. */
	private static class TreeTab extends TabbedWindowTab {
		TreeTab() {
			super("Files", null, false, null);
		}
	}

	/** Reads the folder's entries (folders first, by name) into the node. */
	private void load(DefaultMutableTreeNode node) {
		if (!(node.getUserObject() instanceof File))
			return;
		File[] files = ((File) node.getUserObject()).listFiles(f -> !f.isHidden());
		node.removeAllChildren();
		if (files != null) {
			Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(f -> f.getName().toLowerCase()));
			for (File f : files) {
				DefaultMutableTreeNode child = new DefaultMutableTreeNode(f);
				if (f.isDirectory())
					child.add(new DefaultMutableTreeNode("..."));
				node.add(child);
			}
		}
		model.nodeStructureChanged(node);
	}

	public void addFileHandler(FileHandler handler) {
		if (!handlers.contains(handler))
			handlers.add(handler);
	}

	/** The files (and folders) selected in the tree. */
	private File[] getSelectedFiles() {
		List<File> files = new ArrayList<>();
		TreePath[] paths = tree.getSelectionPaths();
		if (paths != null)
			for (TreePath p : paths) {
				Object o = ((DefaultMutableTreeNode) p.getLastPathComponent()).getUserObject();
				if (o instanceof File)
					files.add((File) o);
			}
		return files.toArray(new File[0]);
	}

	/** Hands the files to the handlers in turn, each getting those the ones before did not take. */
	private void openFiles(File[] files, boolean preferCustom) {
		File[] rest = files;
		for (FileHandler h : handlers) {
			if (rest.length == 0)
				return;
			List<File> done = Arrays.asList(h.open(rest, preferCustom));
			rest = Arrays.stream(rest).filter(f -> !done.contains(f)).toArray(File[]::new);
		}
	}

	private void handle(File[] files, int kind) {
		File[] rest = files;
		for (FileHandler h : handlers) {
			if (rest.length == 0)
				return;
			List<File> done = Arrays.asList(kind == 0 ? h.edit(rest, true) : h.hexedit(rest));
			rest = Arrays.stream(rest).filter(f -> !done.contains(f)).toArray(File[]::new);
		}
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger())
			return;
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());
		if (path != null && !tree.isPathSelected(path))
			tree.setSelectionPath(path);
		File[] files = getSelectedFiles();
		boolean anyFile = Arrays.stream(files).anyMatch(File::isFile);
		JPopupMenu menu = new JPopupMenu();
		item(menu, "Open", anyFile, () -> openFiles(files, false));
		item(menu, "Edit", anyFile, () -> handle(files, 0));
		item(menu, "Hex View", anyFile, () -> handle(files, 1));
		Set<JMenuItem> offered = new LinkedHashSet<>();
		for (FileHandler h : handlers)
			offered.addAll(Arrays.asList(h.handle(files)));
		if (!offered.isEmpty())
			menu.addSeparator();
		for (JMenuItem mi : offered)
			menu.add(mi);
		menu.addSeparator();
		item(menu, "New Folder...", files.length == 1 && files[0].isDirectory(), () -> newFolder(files[0]));
		item(menu, "Rename...", files.length == 1, () -> performAction("Rename"));
		item(menu, "Delete", files.length > 0, () -> performAction("Delete"));
		item(menu, "Refresh", true, this::refresh);
		menu.show(tree, e.getX(), e.getY());
	}

	private static void item(JPopupMenu menu, String text, boolean enabled, Runnable action) {
		JMenuItem mi = new JMenuItem(text);
		mi.setEnabled(enabled);
		mi.addActionListener(e -> action.run());
		menu.add(mi);
	}

	private void newFolder(File parent) {
		String name = JOptionPane.showInputDialog(this, "Folder name", getTitle(), JOptionPane.QUESTION_MESSAGE);
		if (name != null && !name.trim().isEmpty()) {
			if (!new File(parent, name.trim()).mkdir())
				JOptionPane.showMessageDialog(this, "Cannot create " + name, getTitle(), JOptionPane.ERROR_MESSAGE);
			refresh();
		}
	}

	/** Reads all expanded folders again. */
	@Override
	public void refresh() {
		DockingManager.edt(() -> {
			List<TreePath> expanded = new ArrayList<>();
			for (int i = 0; i < tree.getRowCount(); i++)
				if (tree.isExpanded(i))
					expanded.add(tree.getPathForRow(i));
			for (TreePath p : expanded) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) p.getLastPathComponent();
				if (node != root)
					load(node);
			}
			for (TreePath p : expanded)
				tree.expandPath(rebuild(p));
		});
	}

	/** The path with the same files in the reloaded tree. */
	private TreePath rebuild(TreePath old) {
		DefaultMutableTreeNode node = root;
		TreePath path = new TreePath(root);
		for (int i = 1; i < old.getPathCount(); i++) {
			Object want = ((DefaultMutableTreeNode) old.getPathComponent(i)).getUserObject();
			DefaultMutableTreeNode next = null;
			for (int c = 0; c < node.getChildCount() && next == null; c++)
				if (want.equals(((DefaultMutableTreeNode) node.getChildAt(c)).getUserObject()))
					next = (DefaultMutableTreeNode) node.getChildAt(c);
			if (next == null)
				break;
			node = next;
			path = path.pathByAddingChild(node);
		}
		return path;
	}

	/** Lets the tree export the selected files by drag and drop. */
	public void setDragEnabled(boolean enabled) {
		tree.setDragEnabled(enabled);
		tree.setTransferHandler(!enabled ? null : new TransferHandler() {
			@Override
			public int getSourceActions(JComponent c) {
				return COPY;
			}

			@Override
			protected Transferable createTransferable(JComponent c) {
				List<File> files = Arrays.asList(getSelectedFiles());
				return new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					public Object getTransferData(DataFlavor flavor) {
						return files;
					}
				};
			}
		});
	}

	// searching

	public void setFindWindow(FindWindow findWindow) {
		this.findWindow = findWindow;
		for (TabListener l : findTabListeners)
			findWindow.addTabListener(l, findTabs::contains);
	}

	public void setSearchOptions(FileSearchOptionsView view) {
		this.searchOptions = view;
		view.setTarget(this::search);
	}

	/** Hears about the find result tabs of this window's searches (in the find window). */
	@Override
	public void addTabListener(TabListener listener) {
		if (findTabListeners.contains(listener))
			return;
		findTabListeners.add(listener);
		if (findWindow != null)
			findWindow.addTabListener(listener, findTabs::contains);
	}

	@Override
	public void windowIsActive(int location) {
		if (searchOptions != null)
			searchOptions.setTarget(this::search);
	}

	/** Searches the selected folder (the home folder if none) with the search view's settings. */
	private void search() {
		if (searchOptions == null || findWindow == null)
			return;
		File[] sel = getSelectedFiles();
		File base = sel.length > 0 ? (sel[0].isDirectory() ? sel[0] : sel[0].getParentFile()) : new File(System.getProperty("user.home"));
		FileSystemFindTab tab = new FileSystemFindTab("Find: " + searchOptions.getNamePattern(),
				o -> ((File) o).getAbsolutePath(), o -> openFiles(Arrays.copyOf(o, o.length, File[].class), false));
		findTabs.add(tab);
		findWindow.addTab(tab);
		DockingManager dm = getDockingManager();
		if (dm != null)
			dm.showWindow(findWindow, true);
		Thread t = new Thread(() -> {
			searchOptions.search(base, f -> f.listFiles(x -> !x.isHidden()), File::isDirectory, File::getName, f -> {
				try {
					return new FileInputStream(f);
				} catch (Exception e) {
					return null;
				}
			}, tab::addResult, tab::isCancelled);
			tab.finished();
		}, "[docking] file search");
		t.setDaemon(true);
		t.start();
	}

	// shared actions

	@Override
	public String[] getSupportedActions() {
		return new String[] { "Hide Window", "Refresh", "Delete", "Rename", "Find", "Help" };
	}

	@Override
	protected boolean isActionAvailable(String name) {
		File[] sel = getSelectedFiles();
		switch (name) {
		case "Delete":
			return sel.length > 0;
		case "Rename":
			return sel.length == 1;
		case "Refresh":
		case "Find":
			return true;
		default:
			return super.isActionAvailable(name);
		}
	}

	@Override
	protected void performAction(String name) {
		File[] sel = getSelectedFiles();
		if (name.equals("Refresh")) {
			refresh();
		} else if (name.equals("Delete") && sel.length > 0) {
			if (JOptionPane.showConfirmDialog(this, "Delete " + (sel.length == 1 ? sel[0].getName() : sel.length + " files") + "?",
					getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				for (File f : sel)
					if (!delete(f))
						JOptionPane.showMessageDialog(this, "Cannot delete " + f, getTitle(), JOptionPane.ERROR_MESSAGE);
				refresh();
			}
		} else if (name.equals("Rename") && sel.length == 1) {
			String n = (String) JOptionPane.showInputDialog(this, "New name", getTitle(), JOptionPane.QUESTION_MESSAGE, null, null,
					sel[0].getName());
			if (n != null && !n.trim().isEmpty() && !n.equals(sel[0].getName())) {
				if (!sel[0].renameTo(new File(sel[0].getParentFile(), n.trim())))
					JOptionPane.showMessageDialog(this, "Cannot rename " + sel[0], getTitle(), JOptionPane.ERROR_MESSAGE);
				refresh();
			}
		} else if (name.equals("Find") && searchOptions != null) {
			TabbedWindow w = searchOptions.getTabbedWindow();
			if (w != null) {
				w.setSelectedTab(searchOptions);
				if (getDockingManager() != null)
					getDockingManager().showWindow(w, true);
			}
		}
	}

	private static boolean delete(File f) {
		File[] children = f.isDirectory() ? f.listFiles() : null;
		if (children != null)
			for (File c : children)
				if (!delete(c))
					return false;
		return f.delete();
	}
}
