/*
 * Stand-in for the framework type com.lf.commons.dialog.ReleaseNotesDialog, which is not available here.
 * Shows release notes (newest release first, the running version marked) and closes with its Close button.
 */
package com.lf.commons.dialog;

import java.awt.Window;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class ReleaseNotesDialog extends CustomDialog {

	private final JEditorPane pane = new JEditorPane("text/html", "");

	public ReleaseNotesDialog(Window owner) {
		super(owner, "Release Notes");
		pane.setEditable(false);
		setMainComponent(new JScrollPane(pane));
		getButtonCancel().getParent().remove(getButtonCancel());
		getButtonOK().setText("Close");
	}

	/**
	 * @param webServiceURL where the vendor publishes notes; not asked here, the notes shipped are shown
	 * @param edition edition of the running program
	 * @param version version of the running program
	 */
	public void setReleaseNotes(ReleaseNotes notes, String webServiceURL, String edition, String version) {
		String product = notes != null && notes.getProduct() != null ? notes.getProduct() : "";
		String title = (product + " " + (edition != null ? edition : "")).trim() + " " + (version != null ? version : "");
		setTitle(title.trim());
		pane.setText(notes != null ? notes.toHtml(title.trim(), version) : "");
		pane.setCaretPosition(0);
	}
}
