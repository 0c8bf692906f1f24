/*
 * Stand-in for the framework type com.lf.commons.dialog.DialogUtils, which is not available here.
 * Window helpers for dialogs (parents, centring, decoration size) and screen shots (take, copy to the
 * clipboard, print, save as PNG).
 */
package com.lf.commons.dialog;

import com.lf.commons.config.Configuration;
import com.lf.commons.settings.AbstractSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DialogUtils {

	/** The window that is the component or holds it; null if there is none. */
	public static Window getWindowParent(Component c) {
		if (c == null)
			return null;
		if (c instanceof Window)
			return (Window) c;
		return SwingUtilities.getWindowAncestor(c);
	}

	/** The frame that holds the component, or the shared root frame of option panes. */
	public static Frame getFrameParent(Component c) {
		Window w = getWindowParent(c);
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		return w != null ? (Frame) w : JOptionPane.getRootFrame();
	}

	/** The window that has the focus now, or else the given one. */
	public static Window getActiveWindow(Component fallback) {
		Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
		return (w != null && w.isShowing()) ? w : getWindowParent(fallback);
	}

	/** The location that centres a window of the given size over w (over the screen if w is not shown). */
	public static Point centerForWindow(Window w, int width, int height) {
		Rectangle area = (w != null && w.isShowing()) ? w.getBounds() : screenBounds(w);
		Rectangle screen = screenBounds(w);
		int x = area.x + (area.width - width) / 2;
		int y = area.y + (area.height - height) / 2;
		x = Math.max(screen.x, Math.min(x, screen.x + screen.width - width));
		y = Math.max(screen.y, Math.min(y, screen.y + screen.height - height));
		return new Point(x, y);
	}

	private static Rectangle screenBounds(Window w) {
		if (GraphicsEnvironment.isHeadless())
			return new Rectangle(0, 0, 1024, 768);
		GraphicsConfiguration gc = w != null ? w.getGraphicsConfiguration() : null;
		if (gc == null)
			gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle r = gc.getBounds();
		Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return new Rectangle(r.x + in.left, r.y + in.top, r.width - in.left - in.right, r.height - in.top - in.bottom);
	}

	/** True if the rectangle lies at least partly on one of the screens. */
	static boolean isOnScreen(Rectangle r) {
		if (r.width <= 0 || r.height <= 0)
			return false;
		if (GraphicsEnvironment.isHeadless())
			return true;
		for (GraphicsDevice d : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
			if (d.getDefaultConfiguration().getBounds().intersects(r))
				return true;
		return false;
	}

	/** Height taken by the window's title bar and frame (its top and bottom insets). */
	public static int getDecoHeight(Component c) {
		Window w = getWindowParent(c);
		if (w == null)
			return 0;
		Insets in = w.getInsets();
		return in.top + in.bottom;
	}

	/** A readable name for a kind of dialog, e.g. "Choice Dialog" for ChoiceDialog. */
	public static String getDisplayType(Class<?> type) {
		return type.getSimpleName().replaceAll("([a-z])([A-Z])", "$1 $2");
	}

	/**
	 * A picture of the window holding the component, or of all screens when the component is null.
	 * Returns null if no picture can be taken.
	 */
	public static BufferedImage getScreenShot(Component c) {
		try {
			if (c == null) {
				Rectangle all = new Rectangle();
				for (GraphicsDevice d : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
					all = all.union(d.getDefaultConfiguration().getBounds());
				return new Robot().createScreenCapture(all);
			}
			Window w = getWindowParent(c);
			Component target = w != null ? w : c;
			Dimension size = target.getSize();
			if (size.width <= 0 || size.height <= 0)
				return null;
			BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			target.printAll(g);
			g.dispose();
			return img;
		} catch (Exception ex) {
			return null;
		}
	}

	/** Puts the picture on the system clipboard. */
	public static void copyScreenShot(final BufferedImage image) {
		Transferable t = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.imageFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.imageFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor))
					throw new UnsupportedFlavorException(flavor);
				return image;
			}
		};
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
	}

	/**
	 * Prints the picture on one page, scaled to fit. With no printer given, the print dialog asks for one.
	 * @return true if it was sent to a printer
	 */
	public static boolean printScreenShot(final BufferedImage image, String title, PrintService printer) {
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setJobName(title != null ? title : "Screen Shot");
			job.setPrintable(new Printable() {
				public int print(Graphics g, PageFormat pf, int page) {
					if (page > 0)
						return NO_SUCH_PAGE;
					double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / image.getWidth(),
							pf.getImageableHeight() / image.getHeight()));
					Graphics2D g2 = (Graphics2D) g;
					g2.translate(pf.getImageableX(), pf.getImageableY());
					g2.scale(scale, scale);
					g2.drawImage(image, 0, 0, null);
					return PAGE_EXISTS;
				}
			});
			if (printer != null)
				job.setPrintService(printer);
			else if (!job.printDialog())
				return false;
			job.print();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Asks for a file and writes the picture there as PNG. The folder chosen is kept in the settings under
	 * the key.
	 * @param defaultName file name offered, or null
	 * @return the file written, or null if the user cancelled or writing failed
	 */
	public static File saveScreenShot(BufferedImage image, Component parent, String key, AbstractSettings settings,
			String defaultName) {
		Configuration config = settings != null ? settings.getConfiguration() : null;
		String dirKey = key + ":directory";
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("PNG", "png"));
		try {
			if (config != null && config.contains(dirKey))
				chooser.setCurrentDirectory(new File((String) config.getObject(dirKey, String.class, null)));
		} catch (Exception ex) {
			// no folder kept
		}
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), defaultName != null ? defaultName : "screenshot.png"));
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		File file = chooser.getSelectedFile();
		if (!file.getName().toLowerCase().endsWith(".png"))
			file = new File(file.getParentFile(), file.getName() + ".png");
		try {
			ImageIO.write(image, "png", file);
			if (config != null)
				config.setObject(dirKey, file.getParent());
			return file;
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(parent, ex.getMessage(), file.toString(), JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
}
