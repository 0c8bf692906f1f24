package com.lf.battman.charger.socket;

import static com.lf.battman.TestApp.click;
import static com.lf.battman.TestApp.onEdt;
import static com.lf.battman.device.Devices.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lf.battman.TestApp;
import com.lf.battman.core.BattmanApplication;
import com.lf.battman.device.CustomDevice;
import com.lf.battman.device.Devices;
import com.lf.battman.docking.io.CustomDeviceWindow;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The power socket window on the power socket stand-in (an HTTP server on this machine, the window's
 * host setting points at it), opened through the Device Wizard's custom device entry for an EnerGenie EG-PM2-LAN:
 * a wrong password gets the login page back and no states; with host and password set, Connect reads the states
 * and switches the initial states; a socket is switched on, all off; on exit the exit states are switched.
 * A Delock socket's warning reply to a wrong password is no switch.
 */
class PowerSocketTest {

	private static File out;

	@BeforeAll
	static void start() throws Exception {
		TestApp.start();
		out = new File(TestApp.home(), "sockets.out");
		Devices.standIn(out, "standin.socket.PowerSocketServer", "-password", "secret");
		await("the socket stand-in", () -> out.exists() && Files.readString(out.toPath()).contains("stand-in on"));
	}

	@AfterAll
	static void stop() throws Exception {
		Devices.stopAll();
		TestApp.stop();
	}

	/** The EnerGenie socket states the stand-in last reported, e.g. "0,1,0,0". */
	private static String states() throws Exception {
		Matcher m = Pattern.compile("EnerGenie \\[([01,]+)\\]").matcher(Files.readString(out.toPath()));
		String last = null;
		while (m.find())
			last = m.group(1);
		return last;
	}

	private static String host() throws Exception {
		Matcher port = Pattern.compile("stand-in on (127\\.0\\.0\\.1:\\d+)").matcher(Files.readString(out.toPath()));
		port.find();
		return port.group(1);
	}

	@Test
	void delockWarningIsNoSwitch() throws Exception {
		WlanPowerSocketSwitch delock = onEdt(() -> (WlanPowerSocketSwitch) CustomDevice.createDevice("Delock WLAN Power Socket Switch (11827)", 0, TestApp.connector()));
		assertFalse(delock.switchSocket(host(), "wrong".toCharArray(), 1, true));
		assertTrue(delock.switchSocket(host(), "secret".toCharArray(), 1, true));
	}

	@Test
	void connectSwitchesInitialStatesSocketsAllOffAndExitStates() throws Exception {
		String host = host();
		int id = Devices.insertDevice("Sockets", "EnerGenie EG-PM2-LAN", null);
		CustomDeviceWindow window = Devices.runWizard("CUSTOM_DEVICE", id, CustomDeviceWindow.class);
		EnerGeniePowerSwitch sockets = (EnerGeniePowerSwitch) window.getCustomDevice();

		// the login failure reply: the login page again, so no states
		assertNull(sockets.loginAndFetchStatus(host, "wrong".toCharArray()));

		onEdt(() -> {
			sockets.optionsPanel.getTextFieldHost().setText(host);
			sockets.optionsPanel.getPasswordField().setText("secret");
			sockets.optionsPanel.getCheckBoxInitial().setSelected(true);
			sockets.optionsPanel.setInitialStates(new boolean[] { true, false, true, false });
			sockets.optionsPanel.getCheckBoxExit().setSelected(true);
			sockets.optionsPanel.setExitStates(new boolean[] { false, false, false, true });
			return null;
		});
		click(sockets.optionsPanel.getButtonConnect());
		await("the initial states", () -> "1,0,1,0".equals(states()) && onEdt(sockets::isRunning));

		await("socket 2 enabled", () -> onEdt(() -> sockets.socketButtons[1].isEnabled()));
		click(sockets.socketButtons[1]);
		await("socket 2 on", () -> "1,1,1,0".equals(states()));
		await("all off enabled", () -> onEdt(() -> sockets.socketPanels[4].getButtonPlug().isEnabled()));
		click(sockets.socketPanels[4].getButtonPlug());
		await("all off", () -> "0,0,0,0".equals(states()) && onEdt(() -> window.getStatusBar().getMessage().contains("turned off all")));

		onEdt(() -> {
			BattmanApplication.getInstance().getMainWindow().getDockingManager().doOnExit();
			return null;
		});
		await("the exit states", () -> "0,0,0,1".equals(states()));
	}
}
