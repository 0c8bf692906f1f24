/*
 * Stand-in for the framework type com.lf.commons.printing.PrintingManager, which is not available here.
 * Prints the program's documents through the Java print services: processAuto sends a document to the
 * printer it is given; without one it shows the print preview (which can print and save a PDF) or, when
 * the options ask for it, writes a PDF and opens it with the desktop's viewer; with neither it asks for a
 * printer with the print dialog. A BackgroundTask whose source is a document is run first (it lays the
 * document out) and the document is put out when it is done.
 * Printers are found by name among the print services; on a machine without printers there are none.
 */
package com.lf.commons.printing;

import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.status.StatusLevel;
import com.lf.commons.report.PrintDocument;
import com.lf.commons.task.BackgroundTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class PrintingManager {

	private static final Logger LOG = Logger.getLogger(PrintingManager.class.getName());

	/** The print service of that name (case ignored), null when there is none. */
	public static PrintService findPrinter(String name) {
		if (name == null)
			return null;
		for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null))
			if (service.getName().equalsIgnoreCase(name.trim()))
				return service;
		return null;
	}

	/**
	 * @param accepting also require that the printer does not refuse jobs
	 */
	public static boolean isPrinterAvailable(String name, boolean accepting) {
		PrintService service = findPrinter(name);
		if (service == null)
			return false;
		if (!accepting)
			return true;
		PrinterIsAcceptingJobs state = service.getAttribute(PrinterIsAcceptingJobs.class);
		return state == null || state == PrinterIsAcceptingJobs.ACCEPTING_JOBS;
	}

	/** Whether any printer is there to print on. */
	public boolean isPrintingSupported() {
		return PrinterJob.lookupPrintServices().length > 0;
	}

	/** PDF files are written with OpenPDF. */
	public boolean isPDFSupported() {
		try {
			Class.forName("com.lowagie.text.pdf.PdfWriter");
			return true;
		} catch (ClassNotFoundException ex) {
			return false;
		}
	}

	/**
	 * Puts a document out.
	 *
	 * @param printDialog with a printer: let the user confirm the print dialog first
	 * @param printer the printer, null for the preview/PDF choice
	 * @param parent the owner of dialogs
	 * @param docking where messages go (its status bar), may be null
	 * @param preview without printer: show the preview
	 * @param openPDF without printer and preview: write a PDF and open it
	 */
	public void processAuto(boolean printDialog, PrintService printer, Component parent, DockingManager docking,
			PrintDocument document, boolean preview, boolean openPDF) {
		if (printer != null) {
			Thread thread = new Thread(() -> print(document, printer, printDialog, docking), "[commons] Printing");
			thread.setDaemon(true);
			thread.start();
		} else if (preview)
			SwingUtilities.invokeLater(() -> new Preview(parent, document, docking).setVisible(true));
		else if (openPDF)
			openPDF(document, docking);
		else
			SwingUtilities.invokeLater(() -> {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPageable(document);
				job.setJobName(document.getTitle() != null ? document.getTitle() : "Print");
				if (job.printDialog())
					print(document, job.getPrintService(), false, docking);
			});
	}

	/**
	 * Runs the task (it lays its source document out) and then puts the document out as the other
	 * processAuto does.
	 */
	public void processAuto(boolean printDialog, PrintService printer, Component parent, DockingManager docking, BackgroundTask task,
			boolean preview, boolean openPDF) {
		task.addFinishListener(done -> {
			if (done.getStatus() == BackgroundTask.STATUS_DONE && done.getSource() instanceof PrintDocument)
				processAuto(printDialog, printer, parent, docking, (PrintDocument) done.getSource(), preview, openPDF);
			else
				report(docking, "Printing failed: " + done.getText(), true);
		});
		Thread thread = new Thread(task::run, "[commons] " + task.getName());
		thread.setDaemon(true);
		thread.start();
	}

	private void print(PrintDocument document, PrintService printer, boolean printDialog, DockingManager docking) {
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(printer);
			job.setPageable(document);
			job.setJobName(document.getTitle() != null ? document.getTitle() : "Print");
			if (printDialog && !job.printDialog())
				return;
			job.print();
			report(docking, "Printed on " + printer.getName(), false);
		} catch (Exception ex) {
			LOG.log(Level.WARNING, "Printing failed", ex);
			report(docking, "Printing on " + printer.getName() + " failed: " + ex.getMessage(), true);
		}
	}

	/** Writes the document to a temporary PDF file and opens it with the desktop's viewer. */
	private void openPDF(PrintDocument document, DockingManager docking) {
		Thread thread = new Thread(() -> {
			File file = null;
			try {
				String name = document.getTitle() != null ? document.getTitle().replaceAll("[^\\w.-]+", "_") : "print";
				file = File.createTempFile(name + "_", ".pdf");
				document.writePDF(file);
				Desktop.getDesktop().open(file);
			} catch (Exception ex) {
				LOG.log(Level.WARNING, "PDF not opened", ex);
				report(docking, file != null && file.length() > 0 ? "The PDF was saved as " + file + " (it could not be opened)"
						: "The PDF could not be written: " + ex.getMessage(), true);
			}
		}, "[commons] PDF");
		thread.setDaemon(true);
		thread.start();
	}

	private static void report(DockingManager docking, String message, boolean error) {
		LOG.log(error ? Level.WARNING : Level.INFO, message);
		if (docking != null && docking.getStatusBar() != null)
			SwingUtilities.invokeLater(() -> docking.getStatusBar().showMessage(message, error ? StatusLevel.ERROR : StatusLevel.INFO));
	}

	/**
	 * The print preview: the pages one by one, with Print... (print dialog), Save PDF... and Close.
	 */
	private final class Preview extends JDialog {
		private final PrintDocument document;
		private final JLabel page = new JLabel();
		private final JLabel number = new JLabel();
		private int current;

		Preview(Component parent, PrintDocument document, DockingManager docking) {
			super(parent instanceof Window ? (Window) parent : parent != null ? SwingUtilities.getWindowAncestor(parent) : null,
					"Print Preview" + (document.getTitle() != null ? " - " + document.getTitle() : ""), ModalityType.MODELESS);
			// usable while the modal dialog that asked for the print (e.g. a report dialog) stays open
			setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
			this.document = document;
			JButton previous = new JButton("<");
			JButton next = new JButton(">");
			JButton print = new JButton("Print...");
			JButton pdf = new JButton("Save PDF...");
			JButton close = new JButton("Close");
			previous.addActionListener(e -> showPage(current - 1));
			next.addActionListener(e -> showPage(current + 1));
			print.addActionListener(e -> {
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setPageable(document);
				job.setJobName(document.getTitle() != null ? document.getTitle() : "Print");
				if (job.printDialog())
					PrintingManager.this.print(document, job.getPrintService(), false, docking);
			});
			pdf.addActionListener(e -> {
				JFileChooser chooser = new JFileChooser();
				String name = document.getTitle() != null ? document.getTitle().replaceAll("[^\\w.-]+", "_") : "print";
				chooser.setSelectedFile(new File(name + ".pdf"));
				if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
					try {
						document.writePDF(chooser.getSelectedFile());
					} catch (Exception ex) {
						LOG.log(Level.WARNING, "PDF not written", ex);
						report(docking, "The PDF could not be written: " + ex.getMessage(), true);
					}
			});
			close.addActionListener(e -> dispose());
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
			buttons.add(previous);
			buttons.add(number);
			buttons.add(next);
			buttons.add(print);
			buttons.add(pdf);
			buttons.add(close);
			page.setHorizontalAlignment(JLabel.CENTER);
			getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			showPage(0);
			setSize(Math.min(1000, page.getPreferredSize().width + 60), Math.min(900, page.getPreferredSize().height + 100));
			setLocationRelativeTo(parent);
		}

		private void showPage(int index) {
			int pages = document.getNumberOfPages();
			current = Math.max(0, Math.min(pages - 1, index));
			page.setIcon(new ImageIcon(document.renderPage(current, 1.0)));
			number.setText((current + 1) + " / " + pages);
		}
	}
}
