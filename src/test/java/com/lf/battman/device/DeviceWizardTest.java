package com.lf.battman.device;

import static com.lf.battman.TestApp.button;
import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.device.Devices.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.docking.io.CustomDeviceWindow;
import com.lf.commons.docking.DockingManager;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Device Wizard and the Devices menu, each start in a child JVM as the program runs (File &gt; Exit
 * ends the JVM): the wizard's custom-device entry and a power socket's DEVICE row open its window with a menu entry;
 * unticking the entry hides the window, ticking shows it again; the next start on the same settings restores window
 * and entry; the entry's close button removes both, so the start after that has none.
 */
class DeviceWizardTest {

	@TempDir
	File home;

	@Test
	void wizardOpensAWindowThatTheMenuHidesShowsRemovesAndTheNextStartRestores() throws Exception {
		// The order matters: restore needs the window that open leaves, and removed needs restore
		// to have closed it.
		run("open");
		run("restore");
		run("removed");
	}

	private void run(String step) throws Exception {
		// Each step gets a new JVM, since File > Exit ends it; the shared home carries the
		// settings from one step to the next.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				DeviceWizardTest.class.getName(), home.getPath(), step).redirectErrorStream(true).redirectOutput(new File(home, step + ".out")).start();
		// If the child has not ended in time it is killed, and the assertion below then fails with
		// its output.
		boolean ended = child.waitFor(TestApp.TIMEOUT_SECONDS + 30, TimeUnit.SECONDS);
		if (!ended)
			child.destroyForcibly().waitFor();
		// Read before the assertions so a failure message carries the child's output.
		String out = Files.readString(new File(home, step + ".out").toPath());
		assertTrue(ended, step + " did not end:\n" + out);
		assertEquals(0, child.exitValue(), step + ":\n" + out);
	}

	/** In the child JVM: starts the program on the home args[0], runs the step args[1], then File &gt; Exit. */
	public static void main(String[] args) {
		try {
			TestApp.start(new File(args[0]));
			DockingManager docking = BattmanApplication.getInstance().getMainWindow().getDockingManager();
			if (args[1].equals("open")) {
				int id = Devices.insertDevice("Sockets", "EnerGenie EG-PM2-LAN", null);
				CustomDeviceWindow window = Devices.runWizard("CUSTOM_DEVICE", id, CustomDeviceWindow.class);
				await("the window shown", () -> onEdt(() -> docking.isWindowVisible(window)));
				JCheckBoxMenuItem entry = entry();
				assertTrue(onEdt(entry::isSelected));
				click(entry);
				await("the window hidden", () -> onEdt(() -> !docking.isWindowVisible(window)));
				click(entry);
				await("the window shown again", () -> onEdt(() -> docking.isWindowVisible(window)));
			} else if (args[1].equals("restore")) {
				await("the window restored", () -> onEdt(() -> CustomDeviceWindow.findWindows(docking).length == 1 && entry() != null));
				CustomDeviceWindow window = CustomDeviceWindow.findWindows(docking)[0];
				assertTrue(onEdt(() -> docking.isWindowVisible(window) && entry().isSelected()));
				click(button(entry(), "buttonClose"));
				await("window and entry removed", () -> onEdt(() -> CustomDeviceWindow.findWindows(docking).length == 0 && entry() == null));
			} else {
				// An absence cannot be awaited, so the wait gives a restore the time to happen
				// before checking that none did.
				Thread.sleep(3000);
				assertTrue(onEdt(() -> CustomDeviceWindow.findWindows(docking).length == 0 && entry() == null));
			}
			click(TestApp.menuItem("actionExit"));
		} catch (Throwable t) {
			t.printStackTrace();
			// Exit value 2 marks a failed step; run() expects 0.
			System.exit(2);
		}
	}

	/** The custom device entry of the Devices menu, null if there is none. */
	private static JCheckBoxMenuItem entry() throws Exception {
		JMenu devices = (JMenu) TestApp.menuItem("menuDevices_I18N");
		for (int i = 0; i < devices.getItemCount(); i++)
			if (devices.getItem(i) instanceof JCheckBoxMenuItem && devices.getItem(i).getActionCommand().startsWith("menuDevices_Custom:"))
				return (JCheckBoxMenuItem) devices.getItem(i);
		return null;
	}
}
