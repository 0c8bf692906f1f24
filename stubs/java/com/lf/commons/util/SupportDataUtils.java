/*
 * Stand-in for the framework type com.lf.commons.util.SupportDataUtils, which is not available here.
 * Saves the chosen status report data as one zip file in the program's data directory; then either opens a
 * mail to the support address (the user attaches the file) or shows the file.
 */
package com.lf.commons.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.lf.commons.dialog.SupportDataDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.gui.StatusBar;
import com.lf.commons.io.DataEntry;
import com.lf.commons.license.LicenseKey;
import com.lf.commons.settings.AbstractSettings;

public class SupportDataUtils {

	/**
	 * Shows the chooser (modal); when it is left with Save (exit button 1) or Submit (3), saves what is selected
	 * into the settings' data directory.
	 */
	public static void showSupportDataChooser(LicenseKey key, DeployInfo info, Component owner, AbstractSettings settings,
			DockingManager dockingManager, SupportDataDialog dialog) {
		dialog.setVisible(true);
		int exit = dialog.getExitButton();
		if (exit == 1 || exit == 3) {
			saveSupportData(dialog.getSelectedMessages(), dialog.getSelectedAttachments(), dialog.getSelectedLicense(),
					dialog.getSelectedLogFiles(), dialog.getSelectedStatusInfo(), dialog.getSelectedScreenShots(),
					settings.getDataDirectory(), info, exit == 3, key, owner, settings, dockingManager.getStatusBar(), dockingManager,
					null);
		}
		dialog.dispose();
	}

	/**
	 * Writes every entry (null arrays are skipped) into "&lt;code&gt;-report-&lt;time&gt;.zip" in dir, with a
	 * report.txt naming the product, and shows the file's name in the status bar. If submit, a mail to the
	 * support address is opened that asks to attach the file; else the file is opened.
	 *
	 * @param key, settings, dockingManager, licenseData the licence and window state of the program; the licence
	 *            entries the user chose are among the data
	 * @return the file, or null if it could not be written
	 */
	public static File saveSupportData(DataEntry[] messages, DataEntry[] attachments, DataEntry[] license, DataEntry[] logs,
			DataEntry[] status, DataEntry[] screenshots, File dir, DeployInfo info, boolean submit, LicenseKey key, Component owner,
			AbstractSettings settings, StatusBar statusBar, DockingManager dockingManager, byte[] licenseData) {
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		File file = new File(dir, info.getCode() + "-report-" + stamp + ".zip");
		try {
			Files.createDirectories(dir.toPath());
			try (OutputStream fout = Files.newOutputStream(file.toPath()); ZipOutputStream zip = new ZipOutputStream(fout)) {
				String header = info.getProductName() + " " + info.getVersion() + " Build " + info.getBuild() + System.lineSeparator()
						+ "Report created " + new Date() + System.lineSeparator();
				zip.putNextEntry(new ZipEntry("report.txt"));
				zip.write(header.getBytes(StandardCharsets.UTF_8));
				Set<String> names = new HashSet<>();
				add(zip, names, "messages", messages);
				add(zip, names, "attachments", attachments);
				add(zip, names, "license", license);
				add(zip, names, "logs", logs);
				add(zip, names, "status", status);
				add(zip, names, "screenshots", screenshots);
			}
		} catch (IOException ex) {
			Logger.getLogger(SupportDataUtils.class.getName()).log(Level.WARNING, "Cannot save the report " + file, ex);
			if (statusBar != null)
				statusBar.showMessage("The report could not be saved: " + ex.getMessage());
			return null;
		}
		if (statusBar != null)
			statusBar.showMessage("Report saved as " + file);
		if (submit) {
			String subject = info.getProductName() + " " + info.getVersion() + " status report";
			String body = "Please find the status report attached: " + file;
			ArrayUtils.open("mailto:" + info.getSupportEmail() + "?subject=" + encode(subject) + "&body=" + encode(body));
		} else {
			ArrayUtils.open(file.getPath());
		}
		return file;
	}

	private static String encode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	private static void add(ZipOutputStream zip, Set<String> names, String folder, DataEntry[] entries) throws IOException {
		if (entries == null)
			return;
		for (DataEntry e : entries) {
			String name = folder + "/" + e.getFileName();
			for (int i = 2; !names.add(name); i++)
				name = folder + "/" + i + "-" + e.getFileName();
			zip.putNextEntry(new ZipEntry(name));
			zip.write(e.getBytes());
		}
	}
}
