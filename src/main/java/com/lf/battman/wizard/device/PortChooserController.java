/*
 * Handles the port choice page's action events, each deferred through invokeLater. The rescan
 * button and the filter check box make the page rescan ports. One link button downloads a driver
 * archive into the data directory, unpacks it and offers to show the directory; another shows a
 * balloon tip. Any other source only revalidates the page's buttons. setParent must be called
 * before the first event, since every branch reads parent.
 */
package com.lf.battman.wizard.device;

import com.lf.battman.core.ApplicationSettings;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.gui.MainWindow;
import com.lf.commons.dialog.ChoiceDialog;
import com.lf.commons.docking.DockingManager;
import com.lf.commons.task.DownloadTask;
import com.lf.commons.download.DownloadTasks;
import com.lf.commons.gui.BalloonTips;
import com.lf.commons.gui.ResourceCache;
import com.lf.commons.gui.button.LinkButton;
import com.lf.commons.i18n.I18nEntryAnnotation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.io.ZipUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.Beans;
import java.io.File;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * Actionlistener for the PortChooserPage
 * 
 */
public class PortChooserController implements ActionListener {
	
	/**
	 * Set by setParent; actionPerformed dereferences it in every branch, so an earlier event
	 * throws NullPointerException on the event thread.
	 */
	private PortChooserPage parent = null;
	
	@Translations({
		@I18nEntryAnnotation(key = "BUTTON_INSTALL", text = "Show driver"),
		@I18nEntryAnnotation(key = "INSTALL_CP210X_UART_BRIDGE", text = 
			"<html>The Silicon Labs CP210x Virtual Com Port Driver is available" +
			"<br>to be installed now. This requires administrator rights on your system." +
			"<br><br>Please do the following steps:" +
			"<br>&nbsp;" +
			"<p>1. Click the 'Show driver' button, the driver directory is displayed" +
			"<br>2. Select INF file <b>silabser.inf</b>" +
			"<br>3. Click right mouse button and run 'Install'" +
			"</html>"
		)
	})
	public PortChooserController() {
		if (Beans.isDesignTime()) return;//allow using this at design time
		
		BattmanApplication.countTexts(this, PortChooserController.class);
	}
	
	protected void setParent(PortChooserPage parent) {
		this.parent = parent;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// The event is captured and read inside the lambda, which runs on a later pass of the
		// event queue.
		SwingUtilities.invokeLater(() -> {

			BattmanApplication battman = BattmanApplication.getInstance();
			ApplicationSettings settings = battman.getSettings();
			MainWindow mainWindow = battman.getMainWindow();
			
			Object eSource = e.getSource();
			String eActionCommand = e.getActionCommand();
			
			if (eSource == parent.buttonRescan_I18N) {
				parent.rescanPorts();
			}
			else if (eSource == parent.checkBoxFilter_I18N) {
				parent.rescanPorts();
			}
			else if (eSource instanceof LinkButton && "CP210xUARTBridge".equals(eActionCommand)) {
				
				try {
					// The wizard is hidden first, so the download and install dialogs appear
					// without it.
					parent.wizard.setVisible(false);
					
					String distName = "CP210x_Universal_Windows_Driver";
					String urlName = "https://downloads.example/dl/driver/windows/" + distName + ".zip";
					// The archive is saved as the data directory plus distName with ".zip", and
					// extracted into a sibling directory named distName.
					File datadir = settings.getDataDirectory();
					File file = new File(datadir + File.separator +  distName  + ".zip");
					File destdir = new File(datadir + File.separator + distName);
					
					BattmanApplication.log(Level.INFO, "Downloading Silicon Labs CP210x Virtual Com Port Driver as " + file);
					
					ImageIcon icon = ResourceCache.getIcon(DownloadTasks.ICON.toString());
					DownloadTask task = DownloadTasks.createDownloadTask(urlName, icon, file, null, true);
					
					task.setIndeterminate(true);
					Object downloadDialog = mainWindow.getDockingManager().startBackgroundTask(task, icon, "DownloadCP210xUARTBridgeDriverTaskDialog", null);
					// The rest runs only when startBackgroundTask returns a dialog, the task
					// reports state 2 and the archive exists as a regular file. Otherwise the
					// branch ends without any message.
					if (downloadDialog != null) {
						if (task.getState() == 2) {
							if (file.isFile() && file.exists()) {
								// The downloaded archive is scheduled for deletion when the JVM
								// exits.
								file.deleteOnExit();
								
								try {
									// An extraction failure is logged, and the install dialog is
									// still shown.
									ZipUtils.extract(file, destdir);
									destdir.deleteOnExit();
								}
								catch (Exception ex) {
									BattmanApplication.logException(ex);
								}
								
								
								ChoiceDialog dialog = ChoiceDialog.createInfoDialog(mainWindow.getDockingManager());
								JButton buttonInstall = dialog.addButton(3);
								// The install button gets a translated caption and the component
								// name BUTTON_INSTALL.
								buttonInstall.setText(BattmanApplication.getText(PortChooserController.class, "BUTTON_INSTALL"));
								buttonInstall.setName("BUTTON_INSTALL");
								dialog.addButton(2);
								dialog.setMessageText(BattmanApplication.getText(PortChooserController.class, "INSTALL_CP210X_UART_BRIDGE"));
								dialog.setDefaultButton(1);
								dialog.setSize(440, 220);
								dialog.setHelpID(null);
								String uname = "InstallCP210xUARTBridge";
								// The dialog is registered as a unit only while execute runs, and
								// removed right after it returns.
								BattmanApplication.registerUnit(uname, dialog);
								int choice = dialog.execute();
								BattmanApplication.removeUnit(uname);
								
								// Choice 0 opens the extracted directory in a balloon tip, passing
								// the docking manager's status bar when there is a manager.
								if (choice == 0) {
									DockingManager mgr = mainWindow.getDockingManager();
									BalloonTips.showDirectory(destdir, mainWindow, (mgr != null) ? mgr.getStatusBar() : null);
								}
							}
						}
					}
					
				}
				catch (Exception ex) {
					BattmanApplication.logException(ex);
				}
			}
			else if (eSource instanceof LinkButton && "LinuxDev".equals(eActionCommand)) {
				LinkButton button = (LinkButton) eSource;
				// The button's own tooltip text is shown as the balloon tip.
				BalloonTips.showBalloonTip("LinuxDev", button, button.getToolTipText(), 60, false);
			}
			else {
				// Sources not matched above only make the page revalidate its Next and Finish
				// buttons.
				parent.updateDialogButtons();
			}
		});
	}
	
}
