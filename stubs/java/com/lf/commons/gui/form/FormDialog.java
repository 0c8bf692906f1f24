/*
 * Stand-in for the framework type com.lf.commons.gui.form.FormDialog, which is not available here.
 * A modal dialog that edits datasets with a form panel (see FormLifecycle): one dataset per element of
 * the parameters, one after the other. Save checks and stores the shown dataset and goes on to the
 * next one; Reload reads it again; Close ends. A find field highlights form components containing its
 * text. The mode (1 new, 2 edit, 3 copy, 4 view) is handed to the panel; in mode 4 nothing can be saved.
 * showDialog() returns 1 when a dataset was saved, 2 when none was, 0 when the form could not be shown.
 * The results are the properties of the saved datasets (getResult), and with those of the loaded ones
 * in getEditResult() (the dialog, a Window, cannot itself be the EditResult: Window has getType()).
 * The other names the program uses for this dialog are the interfaces it implements.
 */
package com.lf.commons.gui.form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.lf.commons.gui.BackgroundWorker;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.gui.dialog.EditDialog;

public class FormDialog extends JDialog implements EditForm, EditDialog, EditorForm, LifeCyclePhaseForm, LocationFormDialog {

	private static final Logger LOG = Logger.getLogger(FormDialog.class.getName());

	private final JPanel content = new JPanel(new BorderLayout());
	private final StatusBar statusBar = new StatusBar();
	private final JButton saveButton = new JButton(text("FileChooser.saveButtonText", "Save"));
	private final JButton reloadButton = new JButton("Reload");
	private final JButton closeButton = new JButton(text("InternalFrameTitlePane.closeButtonText", "Close"));
	private final JTextField findField = new JTextField(12);
	private final JLabel findCount = new JLabel();

	private FormLifecycle panel;
	private Object[] params = new Object[0];
	private int mode = 2;
	private String preset;
	private String title;
	private int index;
	private int result;
	private boolean busy;
	private String searchTerm;
	private Vector<Properties> newValues = new Vector<>();
	private Vector<Properties> oldValues = new Vector<>();

	public FormDialog(Window owner) {
		super(owner, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		statusBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(saveButton);
		buttons.add(reloadButton);
		buttons.add(closeButton);
		JPanel find = new JPanel(new FlowLayout(FlowLayout.LEFT));
		find.add(new JLabel("\u2315"));
		find.add(findField);
		find.add(findCount);
		JPanel south = new JPanel(new BorderLayout());
		south.add(find, BorderLayout.WEST);
		south.add(buttons, BorderLayout.EAST);
		south.add(statusBar, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(content, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(null);

		saveButton.addActionListener(e -> save());
		reloadButton.addActionListener(e -> {
			if (busy) return;
			endDataset();
			openDataset();
		});
		closeButton.addActionListener(e -> close());
		findField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				find();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				find();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private static String text(String key, String fallback) {
		String s = UIManager.getString(key);
		return s != null ? s : fallback;
	}

	/** The form panel: a DatasetForm, DatasetEditor, DialogComponent, EditUnit, IFormBaseComponent, ContentPanel or DockablePanel. */
	public void setFormPanel(FormLifecycle panel) {
		this.panel = panel;
		panel.formStatusBar(statusBar);
		panel.formButton(FormLifecycle.BUTTON_SAVE, saveButton);
		panel.formButton(FormLifecycle.BUTTON_RELOAD, reloadButton);
		panel.formButton(FormLifecycle.BUTTON_CLOSE, closeButton);
	}

	/** The key (such as VK_ESCAPE) closes the dialog as the close button does. */
	public void allowEscapeOnKeyStroke(int keyCode) {
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(keyCode, 0), "FormDialog.close");
		getRootPane().getActionMap().put("FormDialog.close", new AbstractAction() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				close();
			}
		});
	}

	// ---- parameters: several names for the same settings

	/** 1 new, 2 edit, 3 copy, 4 view. */
	@Override
	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public void setEditMode(int mode) {
		setMode(mode);
	}

	@Override
	public void setAccessLevel(int mode) {
		setMode(mode);
	}

	public void setRowStateMask(int mode) {
		setMode(mode);
	}

	public void setDisposeOnClose(int mode) {
		setMode(mode);
	}

	/** The parameters of the datasets, one element per dataset (from the panel's createParams). */
	@Override
	public void setParameters(Object[] params) {
		this.params = params != null ? params : new Object[0];
	}

	@Override
	public void setData(Object[] params) {
		setParameters(params);
	}

	@Override
	public void setContent(Object[] params) {
		setParameters(params);
	}

	/**
	 * A text the caller hands on (its search text); the panels take no such value, so it is only kept.
	 */
	@Override
	public void setSelectSQL(String preset) {
		this.preset = preset;
	}

	@Override
	public void setForcedType(String preset) {
		this.preset = preset;
	}

	@Override
	public void setLogin(String preset) {
		this.preset = preset;
	}

	@Override
	public void setPhaseToSelect(String preset) {
		this.preset = preset;
	}

	@Override
	public void setInitialValue(String preset) {
		this.preset = preset;
	}

	public void setType(String preset) {
		this.preset = preset;
	}


	/** A title instead of the panel's. */
	@Override
	public void setTitle(String title) {
		this.title = title;
		super.setTitle(title);
	}

	// ---- running

	@Override
	public int showDialog() {
		if (panel == null) throw new IllegalStateException("No form panel");
		result = 0;
		index = 0;
		newValues = new Vector<>();
		oldValues = new Vector<>();
		findField.setText("");
		if (params.length == 0 || !openDataset()) {
			title = null;
			preset = null;
			return params.length == 0 ? 2 : 0;
		}
		result = 2;
		setVisible(true);
		title = null;
		preset = null;
		return result;
	}

	@Override
	public int showForm() {
		return showDialog();
	}

	private Object current() {
		return params[index];
	}

	/** Builds the form for the current dataset and starts reading it. */
	private boolean openDataset() {
		Object p = current();
		Component c;
		try {
			c = panel.formOpen(p, mode);
		} catch (RuntimeException ex) {
			LOG.log(Level.WARNING, "The form cannot show the dataset", ex);
			return false;
		}
		if (c != null && (content.getComponentCount() == 0 || content.getComponent(0) != c)) {
			content.removeAll();
			content.add(c, BorderLayout.CENTER);
			content.revalidate();
		}
		String t = title != null && !title.isEmpty() ? title : panel.getTitle();
		super.setTitle(params.length > 1 ? t + " (" + (index + 1) + "/" + params.length + ")" : t);
		try {
			if (panel.formIcon() != null) setIconImage(panel.formIcon().getImage());
		} catch (RuntimeException ex) {
			// no icon
		}
		panel.setEnabled(mode != 4);
		setBusy(true);
		Properties loaded = new Properties();
		new BackgroundWorker(5) {
			private boolean ok;

			@Override
			public Object construct() {
				try {
					panel.formLoad(p, loaded);
					ok = panel.formRead(p);
				} catch (RuntimeException ex) {
					LOG.log(Level.WARNING, "Reading the dataset failed", ex);
				}
				return null;
			}

			@Override
			public void finished() {
				try {
					ok = panel.formFill(p) && ok;
					oldValues.add(loaded);
					panel.formShown(p);
				} catch (RuntimeException ex) {
					LOG.log(Level.WARNING, "Showing the dataset failed", ex);
					ok = false;
				}
				setBusy(false);
				if (!ok) LOG.warning("The dataset could not be loaded completely: " + t);
			}
		}.start();
		return true;
	}

	private void setBusy(boolean busy) {
		this.busy = busy;
		saveButton.setEnabled(!busy && mode != 4);
		reloadButton.setEnabled(!busy && mode != 1);
	}

	private void save() {
		if (busy || mode == 4) return;
		Object p = current();
		if (!panel.formCheck(p)) return;
		setBusy(true);
		Properties saved = new Properties();
		new BackgroundWorker(5) {
			private boolean ok;

			@Override
			public Object construct() {
				try {
					ok = panel.formSave(p, saved);
				} catch (RuntimeException ex) {
					LOG.log(Level.WARNING, "Saving the dataset failed", ex);
				}
				return null;
			}

			@Override
			public void finished() {
				setBusy(false);
				if (!ok) return;
				newValues.add(saved);
				result = 1;
				next();
			}
		}.start();
	}

	private void endDataset() {
		endSearch();
		try {
			panel.formRelease(current());
			panel.clearFields(current());
		} catch (RuntimeException ex) {
			LOG.log(Level.FINE, "Releasing the dataset failed", ex);
		}
	}

	/** After a save: the next dataset, or the end. */
	private void next() {
		endDataset();
		if (index + 1 < params.length) {
			index++;
			if (openDataset()) return;
		}
		setVisible(false);
	}

	private void close() {
		if (busy) return;
		if (isVisible()) endDataset();
		setVisible(false);
	}

	private void find() {
		endSearch();
		String term = findField.getText().trim();
		if (term.isEmpty() || panel == null) {
			findCount.setText("");
			return;
		}
		searchTerm = term;
		findCount.setText(String.valueOf(panel.formSearch(term)));
	}

	private void endSearch() {
		if (searchTerm != null && panel != null) panel.formSearchEnd(searchTerm);
		searchTerm = null;
	}

	// ---- results

	/** @return the properties of the saved datasets */
	@Override
	public Vector getResult() {
		return newValues;
	}

	public Vector getDatasets() {
		return newValues;
	}

	/** @return the outcome of the last showDialog() */
	public EditResult getEditResult() {
		final int type = result;
		final Vector<Properties> saved = newValues, loaded = oldValues;
		return new EditResult() {
			@Override
			public int getType() {
				return type;
			}

			@Override
			public Vector<Properties> getNewValues() {
				return saved;
			}

			@Override
			public Vector<Properties> getOldValues() {
				return loaded;
			}
		};
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}
}
