/*
 * Stand-in for the framework type com.lf.commons.dialog.CaptureFrame, which is not available here.
 * The capture tool: a window that is placed over a part of the screen; "Capture" takes a picture of the
 * screen below it, which can then be copied, saved or printed. captureAllWindows takes pictures of the
 * application's windows for support reports.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CoreApplication;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.io.ds.ImageDataSource;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CaptureFrame extends CustomDialog {

	private final JLabel picture = new JLabel("Place this window over the area to capture and press Capture.", SwingConstants.CENTER);
	private final JButton copy = new JButton("Copy");
	private final JButton save = new JButton("Save...");
	private final JButton print = new JButton("Print...");
	private BufferedImage image;

	public CaptureFrame() {
		super(null, "Capture Tool");
		setModalityType(ModalityType.MODELESS);
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton capture = new JButton("Capture");
		tools.add(capture);
		tools.add(copy);
		tools.add(save);
		tools.add(print);
		JPanel main = new JPanel(new BorderLayout());
		main.add(tools, BorderLayout.NORTH);
		main.add(new JScrollPane(picture), BorderLayout.CENTER);
		setMainComponent(main);
		getButtonCancel().getParent().remove(getButtonCancel());
		getButtonOK().setText("Close");
		capture.addActionListener(e -> capture());
		copy.addActionListener(e -> {
			DialogUtils.copyScreenShot(image);
			report("The screen shot was copied to the clipboard");
		});
		save.addActionListener(e -> {
			java.io.File f = DialogUtils.saveScreenShot(image, this, "CaptureFrame", CoreApplication.getInstance().getSettings(), null);
			if (f != null)
				report("The screen shot was saved as " + f);
		});
		print.addActionListener(e -> {
			if (DialogUtils.printScreenShot(image, getTitle(), null))
				report("The screen shot was printed");
		});
		reset();
	}

	/** Tells the main window's status bar (when a docking manager is set). */
	private void report(String message) {
		if (getDockingManager() != null)
			getDockingManager().getStatusBar().showMessage(message, StatusLevel.INFO, 5000);
	}

	/** Forgets the picture taken. */
	public void reset() {
		image = null;
		picture.setIcon(null);
		copy.setEnabled(false);
		save.setEnabled(false);
		print.setEnabled(false);
	}

	/** Hides the tool, takes a picture of the screen area it covered, and shows it again with the picture. */
	private void capture() {
		final Rectangle area = getBounds();
		setVisible(false);
		new Thread(() -> {
			try {
				Thread.sleep(300);
				final BufferedImage img = new Robot().createScreenCapture(area);
				SwingUtilities.invokeLater(() -> {
					image = img;
					picture.setIcon(new javax.swing.ImageIcon(img));
					picture.setText(null);
					copy.setEnabled(true);
					save.setEnabled(true);
					print.setEnabled(true);
					setVisible(true);
				});
			} catch (Exception ex) {
				SwingUtilities.invokeLater(() -> {
					setVisible(true);
					JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
				});
			}
		}, "[capture] Screen Shot").start();
	}

	/**
	 * Pictures of the application's windows that are shown, and of the whole screen if asked.
	 */
	public static ImageDataSource[] captureAllWindows(boolean withScreen) {
		List<ImageDataSource> shots = new ArrayList<>();
		int n = 0;
		for (Window w : Window.getWindows()) {
			if (!w.isShowing())
				continue;
			BufferedImage img = DialogUtils.getScreenShot(w);
			if (img != null)
				shots.add(new ImageDataSource("Window " + (++n), img, 1));
		}
		if (withScreen) {
			BufferedImage img = DialogUtils.getScreenShot(null);
			if (img != null)
				shots.add(new ImageDataSource("Screen", img, 2));
		}
		return shots.toArray(new ImageDataSource[0]);
	}
}
