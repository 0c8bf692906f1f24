/*
 * Base for network power-switch devices that carry a one-time registry id and can be shown in a
 * docked window. Its static methods list the supported network models, build and database-bind the
 * matching subclass for a model string, and report each model's kind. These are the last step of
 * Device's factory and kind lookup chains.
 */
package com.lf.battman.device;

import com.lf.battman.charger.socket.DelockWlanSocket;
import com.lf.battman.charger.socket.EnerGenieLanSocket;
import com.lf.battman.charger.socket.EnerGeniePowerSwitch;
import com.lf.battman.charger.socket.EnerGenieWlanSocket;
import com.lf.battman.charger.socket.WlanPowerSocketSwitch;
import com.lf.battman.docking.io.CustomDeviceWindow;
import com.lf.commons.db.DatabaseConnector;
import com.lf.commons.i18n.Translations;

import java.beans.Beans;
import java.net.URL;

import javax.swing.ImageIcon;

public abstract class CustomDevice extends Device {

	protected CustomDeviceWindow window = null;

	protected String customId = null;

	@Translations(entries = {})
	public CustomDevice() throws InstantiationException {
		if (!Beans.isDesignTime())
			throw new InstantiationException("Do not use this constructor!");
	}

	public CustomDevice(String name, URL smallIcon) {
		super(name, smallIcon);
	}

	/**
	 * Only the first id is kept. A later call, even from registering the same device again under
	 * another id, is ignored, so the registry key and this field can then differ.
	 */
	public void setCustomId(String id) {
		if (customId == null)
			customId = id;
	}

	public String getCustomId() {
		return customId;
	}

	/**
	 * When externalDev is set, no network model is offered.
	 */
	public static String[] getNetworkModels(boolean externalDev) {
		if (externalDev)
			return new String[0];
		else
			return new String[] {
					"EnerGenie EG-PM2-LAN",
					"EnerGenie EG-PMS2-LAN",
					"EnerGenie EG-PMS2-WLAN",
					"Delock WLAN Power Socket Switch (11826)",
					"Delock WLAN Power Socket Switch (11827)" };
	}

	/**
	 * An unknown type returns null without binding, which is also the final result of
	 * Device.createDevice. A null type throws NullPointerException in the switch.
	 */
	public static CustomDevice createDevice(String type, int deviceId, DatabaseConnector database) {
		CustomDevice device = null;
		switch (type) {
			case "EnerGenie EG-PM2-LAN":
				device = new EnerGeniePowerSwitch();
				break;
			case "EnerGenie EG-PMS2-LAN":
				device = new EnerGenieLanSocket();
				break;
			case "EnerGenie EG-PMS2-WLAN":
				device = new EnerGenieWlanSocket();
				break;
			case "Delock WLAN Power Socket Switch (11826)":
				device = new WlanPowerSocketSwitch();
				break;
			case "Delock WLAN Power Socket Switch (11827)":
				device = new DelockWlanSocket();
				break;
		}
		if (device != null)
			device.bindToDatabase(deviceId, database);
		return device;
	}

	/**
	 * Every listed model is a power switch. Anything else gives null, which becomes the final
	 * answer of Device.getDeviceKind.
	 */
	public static String getNetworkKind(String type) {
		String kind = null;
		switch (type) {
			case "EnerGenie EG-PM2-LAN":
				kind = POWER_SWITCH_KIND;
				break;
			case "EnerGenie EG-PMS2-LAN":
				kind = POWER_SWITCH_KIND;
				break;
			case "EnerGenie EG-PMS2-WLAN":
				kind = POWER_SWITCH_KIND;
				break;
			case "Delock WLAN Power Socket Switch (11826)":
				kind = POWER_SWITCH_KIND;
				break;
			case "Delock WLAN Power Socket Switch (11827)":
				kind = POWER_SWITCH_KIND;
				break;
		}
		return kind;
	}

	/**
	 * A null window simply detaches. The docking button is refreshed only when a window is set and
	 * getKindKey maps to an icon through Device.getIcon.
	 */
	public void attachWindow(CustomDeviceWindow window) {
		this.window = window;
		ImageIcon icon = Device.getIcon(getKindKey());
		if (this.window != null && icon != null)
			this.window.getDockingManager().updateButton(this.window);
	}
	
}
